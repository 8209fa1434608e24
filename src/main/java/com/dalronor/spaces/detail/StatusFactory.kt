/*
 * Turns a device's states into a short localized status text, an active flag and a matching
 * colour. create picks a branch by the device's kind, and the flag alone chooses the colour
 * resource.
 */
package com.dalronor.spaces.detail

import android.content.Context
import android.content.res.Resources
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/**
 * A device's state in a few words, and whether it is on (lamp, air conditioning) or open
 * (jalousie), coloured to tell the two apart.
 */
class Status(val text: String, val isActive: Boolean, @ColorInt val color: Int)

class StatusFactory(private val resources: Resources, private val context: Context) {

    fun create(device: IotDevice): Status {
        val states = device.states
        val (text, isActive) = when (IotDeviceIdentifier.of(device)) {
            IotDeviceIdentifier.LAMP -> onOff(states["power"] == "on")
            // Any position other than closed or half, including a missing one, reads as open and
            // active.
            IotDeviceIdentifier.JALOUSIE -> when (states["position"]) {
                "closed" -> Pair(resources.getString(R.string.spaces_closed), false)
                "half" -> Pair(resources.getString(R.string.spaces_half_open), true)
                else -> Pair(resources.getString(R.string.spaces_open), true)
            }
            // Every mode but off counts as active; the mode and the temperature fill the format
            // string's two arguments.
            IotDeviceIdentifier.AIR_CONDITION -> if (states["mode"] == "off") onOff(false)
                else Pair(resources.getString(R.string.spaces_status_air_condition, states["mode"], states["temperature"]), true)
            // Other kinds list each state as name and value, with a dash for null, and are never
            // active; for example a=1 and b=null give "a: 1, b: –".
            IotDeviceIdentifier.GENERIC -> Pair(states.entries.joinToString { "${it.key}: ${it.value ?: "–"}" }, false)
        }
        return Status(text, isActive, ContextCompat.getColor(context, if (isActive) R.color.spaces_active else R.color.spaces_inactive))
    }

    private fun onOff(isOn: Boolean) = Pair(resources.getString(if (isOn) R.string.spaces_on else R.string.spaces_off), isOn)
}
