/*
 * Passes the unit controller's status straight through. It maps each list of locker groups,
 * requested unsorted and regardless of availability, to LockerGroupSelection values of id and
 * display name, and the display name may stay null.
 */
package com.dalronor.locker.selection

import com.dalronor.locker.LockerGroupSelection
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.map

internal class GetLockersUseCaseImpl(private val unitController: UnitController) : GetLockersUseCase {

    override val status get() = unitController.statusLiveData

    override fun execute() = unitController.getUnits(Availability.All, Sorting.None, IotUnit.Type.LOCKER_GROUP)
        .map { groups -> groups.map { LockerGroupSelection(it.id, it.displayName) } }
}
