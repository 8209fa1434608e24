/*
 * Maps an air conditioning to details whose button row sets "mode" to off, cool, heat or fan.
 * Values and texts pair up by position, so both lists must keep the same order and length.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/** The air conditioning's mode is set through the button row. */
class AirConIotDeviceMapper(private val genericMapper: GenericMapper, private val resources: Resources) : IotDeviceDetailsMapper {

    override fun map(device: IotDevice) = genericMapper.map(
        device, IotDeviceIdentifier.AIR_CONDITION, property = "mode", values = listOf("off", "cool", "heat", "fan"),
        texts = listOf(R.string.spaces_off, R.string.spaces_mode_cool, R.string.spaces_mode_heat, R.string.spaces_mode_fan).map(resources::getString)
    )
}
