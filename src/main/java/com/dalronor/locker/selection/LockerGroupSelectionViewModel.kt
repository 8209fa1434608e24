/*
 * Turns the use case's group flow into LiveData that is collected while it has observers. It also
 * maps each unit status to Bluetooth error text, which the fragment hides whenever the mapping
 * gives null.
 */
package com.dalronor.locker.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import com.dalronor.core.BluetoothError
import com.dalronor.locker.LockerGroupSelection

internal class LockerGroupSelectionViewModel(
    private val bluetoothError: BluetoothError,
    getLockersUseCase: GetLockersUseCase
) : ViewModel() {

    val groups: LiveData<List<LockerGroupSelection>> = getLockersUseCase.execute().asLiveData()

    /** Without Bluetooth no locker opens; the user is told so while picking. */
    val bluetoothErrorMessage: LiveData<String?> = getLockersUseCase.status.map { bluetoothError.message(it) }
}
