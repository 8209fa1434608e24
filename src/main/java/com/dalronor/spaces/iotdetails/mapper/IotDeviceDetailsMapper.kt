package com.dalronor.spaces.iotdetails.mapper

import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.IotDevice

/**
 * Shows a device of one kind on its details screen.
 */
interface IotDeviceDetailsMapper {
    fun map(device: IotDevice): IotDeviceDetails
}

class IotDeviceDetails(@DrawableRes val icon: Int, val rows: List<DetailRow>, val buttonRow: ButtonRow?)

class DetailRow(val label: String, val value: String)

/**
 * The button row sets [property] to the value of the button pressed; [selectedIndex] is the
 * button of the current value, -1 for none.
 */
class ButtonRow(val property: String, val values: List<String>, val texts: List<String>, val selectedIndex: Int)
