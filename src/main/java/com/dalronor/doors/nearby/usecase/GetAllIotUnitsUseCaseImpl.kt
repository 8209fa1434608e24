/*
 * Answers the all-units use case by delegating to the injected UnitController with
 * Availability.All and Sorting.None, so each emitted list comes unchanged from getUnits for the
 * requested type.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

internal class GetAllIotUnitsUseCaseImpl(
    private val unitController: UnitController
) : GetAllIotUnitsUseCase {
    override fun execute(iotType: IotUnit.Type): Flow<List<IotUnit>> =
        unitController.getUnits(
            Availability.All,
            Sorting.None,
            iotType
        )
}
