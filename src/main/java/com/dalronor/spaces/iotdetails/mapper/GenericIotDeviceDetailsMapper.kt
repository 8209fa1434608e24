/*
 * Maps a device of any other kind to details with one status row above its states. No property is
 * passed, so there is no button row. StatusFactory decides the device's kind again from the device
 * itself.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R
import com.dalronor.spaces.detail.StatusFactory

/** A device of another kind shows its status and states, with no controls. */
class GenericIotDeviceDetailsMapper(
    private val genericMapper: GenericMapper,
    private val resources: Resources,
    private val statusFactory: StatusFactory
) : IotDeviceDetailsMapper {

    override fun map(device: IotDevice) = genericMapper.map(
        device, IotDeviceIdentifier.GENERIC,
        rows = listOf(DetailRow(resources.getString(R.string.spaces_status), statusFactory.create(device).text))
    )
}
