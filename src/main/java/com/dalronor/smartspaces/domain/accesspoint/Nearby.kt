/*
 * Counts as nearby only when a Bluetooth device is set, whatever averageDistance holds.
 */
package com.dalronor.smartspaces.domain.accesspoint

import android.bluetooth.BluetoothDevice

data class Nearby(
    val bluetoothDevice: BluetoothDevice? = null,
    val averageDistance: Float = Float.NEGATIVE_INFINITY
) {
    fun isNearby() = bluetoothDevice != null
}
