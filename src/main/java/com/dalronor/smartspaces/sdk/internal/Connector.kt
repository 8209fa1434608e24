package com.dalronor.smartspaces.sdk.internal

/**
 * How the SDK reaches a unit's actuator.
 */
internal sealed class Connector {
    abstract val id: String

    /** A BlueID lock: its secured object, advertised under bluetoothName. */
    data class BlueIdDevice(override val id: String, val bluetoothName: String, val secureObjectId: String) : Connector()
}
