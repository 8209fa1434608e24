package com.dalronor.smartspaces.sdk.internal.unit

import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * Turns the backend's units into the SDK's, with their first actuator; an unknown unit_type gives
 * Type.UNKNOWN, an unknown hardware_type none.
 */
internal class UnitParser {

    fun parse(unit: BeUnit): IotUnit {
        val actuator = unit.attributes.actuators?.firstOrNull()
        return IotUnit(
            unit.id,
            unit.attributes.name,
            IotUnit.Type.values().firstOrNull { it.name.equals(unit.attributes.unitType, ignoreCase = true) } ?: IotUnit.Type.UNKNOWN,
            IotUnit.HardwareType.values().firstOrNull { it.name.equals(actuator?.hardwareType, ignoreCase = true) },
            actuator?.id.orEmpty(),
            actuator?.actions?.firstOrNull().orEmpty(),
            actuator?.secureObjectId,
            actuator?.bluetoothName
        )
    }
}
