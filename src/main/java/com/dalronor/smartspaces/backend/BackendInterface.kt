package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.backend.user.BackendUserRepository

/**
 * The REST side of the backend for the SDK's controllers. The reports (statistics, open status,
 * device details) return at once and are sent in the background.
 */
internal interface BackendInterface : BackendUserRepository {

    /**
     * The units of the signed-in user, fetched once a token is there.
     */
    val units: ObservableData<Response<List<BeUnit>, Void>>

    /**
     * Where the backend stands with the signed-in user.
     */
    val status: ObservableData<BackendStatus>

    fun postStatistics(statistics: Statistics, userDeviceId: String)

    /**
     * Reports the outcome ("success"/"failed") of the BlueID opening request requestId.
     */
    fun updateBlueIdOpenStatus(
        requestId: String,
        status: String,
        message: String?,
        unitId: String,
        connectionId: String,
        actuatorId: String,
        action: String,
        userDeviceId: String
    )

    fun postBlueIdDeviceDetails(blueIdDeviceDetails: BlueIdDeviceDetails)

    /**
     * Fetches the units again; the answer reaches the observers of units.
     */
    fun refreshUnits()

    /**
     * Fetches the user's bookings again; the answer reaches the observers of the bookings.
     */
    fun refreshMyBookings()
}
