package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/**
 * What the details of every kind share: the kind's icon, [rows] followed by one row per state,
 * and, given a [property], the button row setting it to one of [values] (labelled [texts]).
 */
class GenericMapper(private val resources: Resources, private val iconFactory: IotDeviceIconFactory) {

    fun map(
        device: IotDevice,
        identifier: IotDeviceIdentifier,
        rows: List<DetailRow> = emptyList(),
        property: String? = null,
        values: List<String> = emptyList(),
        texts: List<String> = emptyList()
    ) = IotDeviceDetails(
        iconFactory.icon(identifier),
        rows + device.states.map { (name, value) -> DetailRow(name, value ?: resources.getString(R.string.spaces_unknown_value)) },
        property?.let { ButtonRow(it, values, texts, values.indexOf(device.states[it])) }
    )
}
