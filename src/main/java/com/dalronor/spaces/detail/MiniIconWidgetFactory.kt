package com.dalronor.spaces.detail

import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier

/**
 * A small icon in the space's header for each device, faint while the device is off or closed.
 */
class MiniIconWidget(@DrawableRes val icon: Int, val isActive: Boolean)

class MiniIconWidgetFactory(private val iconFactory: IotDeviceIconFactory, private val statusFactory: StatusFactory) {

    fun create(device: IotDevice) = MiniIconWidget(iconFactory.icon(IotDeviceIdentifier.of(device)), statusFactory.create(device).isActive)
}
