/*
 * Serves device lists as a polling flow and passes state changes to the mutation use case. Each
 * round first waits for the signed-in status, then fetches the devices, filters them and sleeps
 * for the interval.
 */
package com.dalronor.smartspaces.sdk.internal.iot

import com.dalronor.observable.Cancellation
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.PropertyFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Polls the devices while the user is signed in; the flow ends when [cancellation] is cancelled.
 * Devices carry no position, so every sorting keeps the backend's order.
 */
internal class IotDeviceControllerImpl(
    private val cancellation: Cancellation,
    private val status: IotDeviceControllerStatus,
    private val getIotDeviceDetailsUseCase: GetIotDeviceDetailsUseCase,
    private val setIotDeviceStateUseCase: SetIotDeviceStateUseCase,
) : IotDeviceController {

    override fun getIotDevices(
        sorting: Sorting,
        iotDeviceFilter: IotDeviceFilter?,
        propertyFilter: PropertyFilter?,
        updateIntervalMillis: Long
    ): Flow<Result<List<IotDevice>>> = flow {
        while (true) {
            // This is checked every round, so while the status is not Ready the loop pauses here
            // instead of fetching.
            status.awaitReady(cancellation)
            // A null filter keeps everything. iotDeviceFilter keeps devices whose space id it
            // lists, and propertyFilter keeps only the named states. A device left with no states
            // stays in the list with an empty map.
            emit(getIotDeviceDetailsUseCase.execute().mapData { devices ->
                devices.filter { iotDeviceFilter == null || it.spaceId in iotDeviceFilter.spaceIds }
                    .map { device -> device.copy(states = device.states.filterKeys { propertyFilter == null || it in propertyFilter.properties }) }
            })
            delay(updateIntervalMillis)
        }
    }

    override suspend fun execute(stateChangeRequest: StateChangeRequest): Result<Unit> = setIotDeviceStateUseCase.execute(stateChangeRequest)
}
