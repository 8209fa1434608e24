/*
 * Derives each device's one-tap action from its current state map. Lamps and air conditioning
 * toggle through switch, jalousies toggle between open and closed, and generic devices get none.
 * The label names the action to take, not the current state.
 */
package com.dalronor.spaces.detail

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

/**
 * The one change a device's row offers: switching a lamp or the air conditioning on or off, opening
 * or closing a jalousie. Generic devices have none.
 */
class QuickAction(val text: String, val request: StateChangeRequest)

class QuickActionFactory(private val resources: Resources) {

    fun create(device: IotDevice): QuickAction? {
        val states = device.states
        return when (IotDeviceIdentifier.of(device)) {
            // A lamp counts as on only when power is exactly "on". A missing value counts as off,
            // so the offered action switches it on.
            IotDeviceIdentifier.LAMP -> switch(device, "power", states["power"] == "on", "on")
            // The air conditioning counts as on unless mode is exactly "off". For example, "heat"
            // or a missing mode offers switching off, while "off" offers switching on with mode
            // "cool".
            IotDeviceIdentifier.AIR_CONDITION -> switch(device, "mode", states["mode"] != "off", "cool")
            // Only a position of exactly "closed" offers opening; any other value, or none, offers
            // closing.
            IotDeviceIdentifier.JALOUSIE -> if (states["position"] == "closed")
                QuickAction(resources.getString(R.string.spaces_action_open), StateChangeRequest(device.id, "position", "open"))
                else QuickAction(resources.getString(R.string.spaces_action_close), StateChangeRequest(device.id, "position", "closed"))
            IotDeviceIdentifier.GENERIC -> null
        }
    }

    /**
     * onValue is the state value written when switching on; switching off always writes "off".
     */
    private fun switch(device: IotDevice, property: String, isOn: Boolean, onValue: String) =
        if (isOn) QuickAction(resources.getString(R.string.spaces_action_switch_off), StateChangeRequest(device.id, property, "off"))
        else QuickAction(resources.getString(R.string.spaces_action_switch_on), StateChangeRequest(device.id, property, onValue))
}
