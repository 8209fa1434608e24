/*
 * Contract for a stream of the current nearby door, or null when there is none.
 */
package com.dalronor.doors.nearby.usecase

import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.flow.Flow

interface GetNearbyDoorsUseCase {
    fun getNearbyDoor(): Flow<IotUnit?>
}
