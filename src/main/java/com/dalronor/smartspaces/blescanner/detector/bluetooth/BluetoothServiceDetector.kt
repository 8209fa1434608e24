/*
 * Reads whether the Bluetooth adapter is on, either once or as a flow that follows adapter state
 * broadcasts.
 */
package com.dalronor.smartspaces.blescanner.detector.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.dalronor.smartspaces.blescanner.detector.broadcastState
import kotlinx.coroutines.flow.Flow

interface BluetoothServiceDetector {
    fun isEnabled(): Boolean

    fun state(): Flow<Boolean>
}

class BluetoothServiceDetectorImpl(private val context: Context) : BluetoothServiceDetector {
    /**
     * A missing BluetoothManager or adapter counts as off.
     */
    override fun isEnabled() = context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true

    override fun state() = context.broadcastState(BluetoothAdapter.ACTION_STATE_CHANGED, ::isEnabled)
}
