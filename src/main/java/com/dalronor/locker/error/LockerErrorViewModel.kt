/*
 * Starts with the failure kind's message. Only for Open does it also follow the unit controller's
 * status, switching to the Bluetooth-off text while the status is BluetoothDisabled and back to
 * the kind's own message for any other status.
 */
package com.dalronor.locker.error

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.UnitController

/**
 * The text of what failed; a failed opening with Bluetooth off says that Bluetooth is off.
 */
internal class LockerErrorViewModel(arguments: LockerErrorFragment.Arguments, unitController: UnitController) : ViewModel() {

    private val _message = MediatorLiveData(arguments.messageResId)
    val message: LiveData<Int> = _message

    init {
        if (arguments == LockerErrorFragment.Arguments.Open) {
            _message.addSource(unitController.statusLiveData) { status ->
                _message.value = if (status == UnitController.Status.BluetoothDisabled) R.string.locker_bluetooth_off else arguments.messageResId
            }
        }
    }
}
