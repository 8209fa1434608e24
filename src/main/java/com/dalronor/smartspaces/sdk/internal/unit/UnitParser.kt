package com.dalronor.smartspaces.sdk.internal.unit

import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * Turns the backend's units into the SDK's; an unknown unit_type gives Type.UNKNOWN.
 */
internal class UnitParser {

    fun parse(unit: BeUnit): IotUnit = IotUnit(
        unit.id,
        unit.attributes.name,
        IotUnit.Type.values().firstOrNull { it.name.equals(unit.attributes.unitType, ignoreCase = true) } ?: IotUnit.Type.UNKNOWN
    )
}
