package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class GetNearbyIotUnitUseCaseImpl(
    private val unitController: UnitController
) : GetNearbyIotUnitUseCase {

    /**
     * Rooms have no type of their own (the SDK gives them UNKNOWN). Units arrive closest first, so
     * the first one flagged nearby is the closest.
     */
    override fun execute(): Flow<IotUnit?> =
        unitController.getUnits(Availability.AvailableNow, Sorting.Distance, IotUnit.Type.UNKNOWN)
            .map { units -> units.firstOrNull { it.isNearby() } }
            .distinctUntilChanged()
}
