/*
 * Publishes whether the device's Bluetooth adapter is enabled as observable Boolean state. It is
 * read at construction and on each activation; while observed, a state-change receiver keeps it
 * current, and the receiver is unregistered on inactivity.
 */
package com.dalronor.smartworkspace.app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData

class BluetoothEnabledLiveData(
    private val context: Context
) : LiveData<Boolean>() {

    init {
        updateBluetoothState()
    }

    /**
     * A device with no adapter yields false.
     */
    private fun isBluetoothOn() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    private fun updateBluetoothState() {
        val isBluetoothOn = isBluetoothOn()
        // Skipping equal values avoids re-notifying observers with the same state.
        if (isBluetoothOn != value) {
            value = isBluetoothOn
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED != intent.action) {
                return
            }
            val extra =
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            // Transitional states and a missing extra (ERROR) count as off.
            value = extra == BluetoothAdapter.STATE_ON
        }
    }

    override fun onActive() {
        super.onActive()
        // Refreshes first because changes while inactive were not received.
        updateBluetoothState()
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
