package com.dalronor.spaces

import com.dalronor.smartspaces.sdk.model.IotDevice

/**
 * The kinds of IoT device that have their own status, quick action and details; the backend names
 * them in the device's type. Any other type is GENERIC.
 */
enum class IotDeviceIdentifier {
    LAMP, JALOUSIE, AIR_CONDITION, GENERIC;

    companion object {
        fun of(device: IotDevice) = values().firstOrNull { it.name.equals(device.type, ignoreCase = true) } ?: GENERIC
    }
}
