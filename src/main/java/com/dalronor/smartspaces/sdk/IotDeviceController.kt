package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import kotlinx.coroutines.flow.Flow

/**
 * The IoT devices in the user's spaces and their states.
 */
interface IotDeviceController {

    /**
     * Fetches the devices once the user is signed in, then again every [updateIntervalMillis].
     */
    fun getIotDevices(
        sorting: Sorting,
        iotDeviceFilter: IotDeviceFilter?,
        propertyFilter: PropertyFilter?,
        updateIntervalMillis: Long
    ): Flow<Result<List<IotDevice>>>

    suspend fun execute(stateChangeRequest: StateChangeRequest): Result<Unit>
}

/**
 * Keeps the devices of the given spaces.
 */
data class IotDeviceFilter(val spaceIds: Set<String>)

/**
 * Keeps only the named properties of each device's states.
 */
data class PropertyFilter(val properties: Set<String>)
