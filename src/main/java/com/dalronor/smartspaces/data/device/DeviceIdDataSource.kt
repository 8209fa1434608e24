package com.dalronor.smartspaces.data.device

/**
 * Keeps the id the backend gave this mobile device when it was registered.
 */
interface DeviceIdDataSource {
    /**
     * Null until a device registration stored an id, and again after [clear].
     */
    fun getDeviceId(): String?
    fun putDeviceId(deviceId: String)
    fun clear()
}
