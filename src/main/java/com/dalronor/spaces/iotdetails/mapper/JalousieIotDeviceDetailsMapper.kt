/*
 * Maps a jalousie to details with a status row above its states and a button row that sets
 * "position" to open, half or closed. The button labels reuse StatusFactory's strings, so a button
 * and the status read alike. Values and texts must stay paired by index.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R
import com.dalronor.spaces.detail.StatusFactory

/** A jalousie is moved open, half open or closed through the button row, under its status. */
class JalousieIotDeviceDetailsMapper(
    private val genericMapper: GenericMapper,
    private val resources: Resources,
    private val statusFactory: StatusFactory
) : IotDeviceDetailsMapper {

    override fun map(device: IotDevice) = genericMapper.map(
        device, IotDeviceIdentifier.JALOUSIE,
        rows = listOf(DetailRow(resources.getString(R.string.spaces_status), statusFactory.create(device).text)),
        property = "position", values = listOf("open", "half", "closed"),
        texts = listOf(R.string.spaces_open, R.string.spaces_half_open, R.string.spaces_closed).map(resources::getString)
    )
}
