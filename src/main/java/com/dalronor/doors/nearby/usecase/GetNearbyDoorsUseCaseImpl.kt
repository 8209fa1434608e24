/*
 * Derives a stream of one nearby door, or null, from the controller's available-now door list in
 * distance order. The flow is built once in the constructor and shared by every getNearbyDoor
 * call.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.time.Duration.Companion.seconds

internal class GetNearbyDoorsUseCaseImpl(
    unitController: UnitController
) : GetNearbyDoorsUseCase {
    /**
     * Takes the first entry whose isNearby is true and emits only when its id changes: a switch
     * from door to null or to another door passes, while null after null or the same door again is
     * dropped.
     */
    private val nearbyDoor = unitController
        .getUnits(
            Availability.AvailableNow,
            Sorting.Distance,
            IotUnit.Type.DOOR,
            2.seconds
        )
        .map { it.firstOrNull(IotUnit::isNearby) }
        .distinctUntilChanged { old, new -> old?.id == new?.id }

    override fun getNearbyDoor(): Flow<IotUnit?> = nearbyDoor
}
