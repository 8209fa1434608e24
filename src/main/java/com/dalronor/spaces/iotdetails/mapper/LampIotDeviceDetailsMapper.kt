/*
 * Maps a lamp to details whose button row sets "power" to off or on, labelled with the strings
 * StatusFactory shows. A power value other than these selects no button, -1.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/** A lamp is switched off or on through the button row. */
class LampIotDeviceDetailsMapper(private val genericMapper: GenericMapper, private val resources: Resources) : IotDeviceDetailsMapper {

    override fun map(device: IotDevice) = genericMapper.map(
        device, IotDeviceIdentifier.LAMP, property = "power", values = listOf("off", "on"),
        texts = listOf(resources.getString(R.string.spaces_off), resources.getString(R.string.spaces_on))
    )
}
