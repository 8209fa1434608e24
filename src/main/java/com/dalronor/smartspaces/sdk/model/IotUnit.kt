package com.dalronor.smartspaces.sdk.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A unit of the user, with the actuator that opens it: its id, action, lock hardware, BlueID
 * secured object and Bluetooth name. nearbyRssi is the signal of its lock when it is nearby.
 */
data class IotUnit(
    val id: String,
    val displayName: String?,
    val type: Type,
    val hardwareType: HardwareType? = null,
    val actuatorId: String = "",
    val action: String = "",
    val secureObjectId: String? = null,
    val bluetoothName: String? = null,
    val nearbyRssi: Int? = null
) : Openable {

    val unitId get() = id

    fun isNearby() = nearbyRssi != null

    enum class Type { DOOR, LOCKER_BOX, LOCKER_GROUP, UNKNOWN }

    enum class HardwareType { SB_GATEWAY, BLUE_ID }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
        dest.writeString(type.name)
        dest.writeString(hardwareType?.name)
        dest.writeString(actuatorId)
        dest.writeString(action)
        dest.writeString(secureObjectId)
        dest.writeString(bluetoothName)
        dest.writeValue(nearbyRssi)
    }

    companion object CREATOR : Parcelable.Creator<IotUnit> {
        override fun createFromParcel(source: Parcel) = IotUnit(
            source.readString()!!, source.readString(), Type.valueOf(source.readString()!!),
            source.readString()?.let { HardwareType.valueOf(it) }, source.readString()!!, source.readString()!!,
            source.readString(), source.readString(), source.readValue(Int::class.java.classLoader) as Int?
        )

        override fun newArray(size: Int) = arrayOfNulls<IotUnit>(size)
    }
}
