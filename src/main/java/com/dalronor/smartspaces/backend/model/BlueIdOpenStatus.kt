package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * Outcome of one BlueID opening ("success"/"failed"), reported for the request's statistics.
 */
class BlueIdOpenStatus(
    @SerializedName("request_id") val requestId: String,
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("unit_id") val unitId: String,
    @SerializedName("connection_id") val connectionId: String,
    @SerializedName("actuator_id") val actuatorId: String,
    @SerializedName("action") val action: String
)
