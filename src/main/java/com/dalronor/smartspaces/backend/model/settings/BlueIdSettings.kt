package com.dalronor.smartspaces.backend.model.settings

import com.google.gson.annotations.SerializedName

/**
 * serverTimeThreshold is in milliseconds, compared with ServerTimeInterceptor.difference.
 */
data class BlueIdSettings(
    @SerializedName("trust_center_host_name") val trustCenterHostName: String,
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("server_time_threshold") val serverTimeThreshold: Long
)
