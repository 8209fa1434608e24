/*
 * Maps each device kind to its drawable. The when covers the enum exhaustively, so a new kind will
 * not compile until it gets an icon.
 */
package com.dalronor.spaces

import androidx.annotation.DrawableRes

/**
 * The icon of each kind of device.
 */
class IotDeviceIconFactory {

    @DrawableRes
    fun icon(identifier: IotDeviceIdentifier): Int = when (identifier) {
        IotDeviceIdentifier.LAMP -> R.drawable.spaces_ic_lamp
        IotDeviceIdentifier.JALOUSIE -> R.drawable.spaces_ic_jalousie
        IotDeviceIdentifier.AIR_CONDITION -> R.drawable.spaces_ic_air_condition
        IotDeviceIdentifier.GENERIC -> R.drawable.spaces_ic_generic
    }
}
