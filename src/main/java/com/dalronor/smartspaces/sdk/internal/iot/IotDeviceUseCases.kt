/*
 * Wraps the GraphQL device query and the state mutation as use cases. Each answer passes through
 * orMissing with a label naming what was asked for.
 */
package com.dalronor.smartspaces.sdk.internal.iot

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.iot.GetIotDevicesQuery
import com.dalronor.smartspaces.apollo.iot.SetIotDeviceStateMutation
import com.dalronor.smartspaces.backend.booking.orMissing
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest

/**
 * The IoT devices of the user's spaces with their current states, always asked from the backend.
 */
internal class GetIotDeviceDetailsUseCase(private val graphQlDataSource: GraphQlDataSource) {

    suspend fun execute(): Result<List<IotDevice>> = graphQlDataSource.query(GetIotDevicesQuery(), false).orMissing("viewer")
}

/**
 * Sends one property and value for one device per call.
 */
internal class SetIotDeviceStateUseCase(private val graphQlDataSource: GraphQlDataSource) {

    /**
     * The mutation's answer is reduced to Unit, so callers learn only success or error.
     */
    suspend fun execute(request: StateChangeRequest): Result<Unit> =
        graphQlDataSource.mutate(SetIotDeviceStateMutation(request.iotDeviceId, request.property, request.value))
            .orMissing("device ${request.iotDeviceId}").mapToUnit()
}
