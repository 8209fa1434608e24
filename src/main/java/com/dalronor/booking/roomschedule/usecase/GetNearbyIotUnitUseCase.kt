package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

interface GetNearbyIotUnitUseCase {
    /** Emits the closest nearby unit, or null when none is nearby. */
    fun execute(): Flow<IotUnit?>
}
