package com.dalronor.smartspaces.backend.model.units

import com.google.gson.annotations.SerializedName

/**
 * A unit (door, locker box, ...), a JSON:API resource of type "units", with the actuators that
 * open it.
 */
data class BeUnit(
    @SerializedName("id") val id: String,
    @SerializedName("attributes") val attributes: Attributes
) {

    data class Attributes(
        @SerializedName("name") val name: String?,
        @SerializedName("unit_type") val unitType: String?,
        @SerializedName("parent_id") val parentId: String?,
        @SerializedName("actuators") val actuators: List<Actuator>?
    )

    /**
     * hardwareType is "sb_gateway" or "blue_id"; secureObjectId is set for BlueID locks.
     */
    data class Actuator(
        @SerializedName("id") val id: String,
        @SerializedName("hardware_type") val hardwareType: String?,
        @SerializedName("actions") val actions: List<String>?,
        @SerializedName("secure_object_id") val secureObjectId: String?,
        @SerializedName("bluetooth_name") val bluetoothName: String?
    )
}
