package com.dalronor.locker.selection

import androidx.lifecycle.LiveData
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.smartspaces.sdk.UnitController
import kotlinx.coroutines.flow.Flow

/**
 * The user's locker groups, and the status of the units (lockers open over Bluetooth).
 */
interface GetLockersUseCase {
    val status: LiveData<UnitController.Status>

    fun execute(): Flow<List<LockerGroupSelection>>
}
