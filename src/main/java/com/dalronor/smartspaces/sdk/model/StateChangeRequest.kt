package com.dalronor.smartspaces.sdk.model

/**
 * Sets the state [property] of the device [iotDeviceId] to [value].
 */
data class StateChangeRequest(val iotDeviceId: String, val property: String, val value: String)
