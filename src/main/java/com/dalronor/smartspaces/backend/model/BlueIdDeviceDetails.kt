package com.dalronor.smartspaces.backend.model

import com.google.gson.annotations.SerializedName

/**
 * What a BlueID lock reported about itself; batteryLevel is BlueIdBatteryStatus.code.
 */
data class BlueIdDeviceDetails(
    @SerializedName("id") var id: String? = null,
    @SerializedName("firmware_version") var firmwareVersion: String? = null,
    @SerializedName("hardware_version") var hardwareVersion: String? = null,
    @SerializedName("battery_level") var batteryLevel: Int? = null
)
