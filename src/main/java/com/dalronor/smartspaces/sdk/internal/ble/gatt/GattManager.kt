/*
 * Runs one request-and-answer exchange with a gateway over Bluetooth GATT as a single suspend
 * call. The callback chains the steps in order: connect, discover services, write the command
 * bytes to the gateway characteristic, read that characteristic back, and resume with its bytes as
 * a string. A failed step closes the connection and resumes with a GattException naming the step,
 * the device address and the status. Cancelling the caller's coroutine also closes the connection.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.dalronor.smartspaces.exception.GattException
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * GATT connections to gateway locks (the BlueID opener connects through the BlueID SDK instead).
 * A gateway serves [SERVICE_UUID] with one characteristic, [CHARACTERISTIC_UUID]: a command line
 * is written to it, and the gateway's answer line is read from it.
 */
internal class GattManager(private val context: Context) {

    /** Connects to [device], writes [command] and reads the answer; a GATT failure is a [GattException]. */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    suspend fun writeAndRead(device: BluetoothDevice, command: String): String = suspendCancellableCoroutine { continuation ->
        val gatt = device.connectGatt(context, false, object : BluetoothGattCallback() {
            // This is the shared failure exit. It closes first, then resumes only while the
            // continuation is still active, so a callback arriving after a result or a
            // cancellation cannot resume twice.
            private fun fail(gatt: BluetoothGatt, what: String, status: Int) {
                gatt.close()
                if (continuation.isActive) continuation.resumeWithException(GattException("$what at ${device.address} failed ($status)", status))
            }

            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                // A disconnect or a non-success status ends the exchange as a connection failure.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
                else fail(gatt, "connection", status)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                // A missing service or characteristic fails with the discovery status, which may
                // itself be GATT_SUCCESS.
                val characteristic = gatt.getService(SERVICE_UUID)?.getCharacteristic(CHARACTERISTIC_UUID)
                    ?: return fail(gatt, "gateway service", status)
                characteristic.value = command.toByteArray()
                // When the write cannot be started, no write callback follows, so the failure is
                // reported here with GATT_FAILURE.
                if (!gatt.writeCharacteristic(characteristic)) fail(gatt, "write", BluetoothGatt.GATT_FAILURE)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                // The read is only issued after a successful write, so the answer read always
                // follows this command.
                if (status != BluetoothGatt.GATT_SUCCESS) fail(gatt, "write", status)
                else if (!gatt.readCharacteristic(characteristic)) fail(gatt, "read", BluetoothGatt.GATT_FAILURE)
            }

            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                if (status != BluetoothGatt.GATT_SUCCESS) return fail(gatt, "read", status)
                gatt.close()
                // A null characteristic value yields an empty string rather than a failure.
                if (continuation.isActive) continuation.resume(String(characteristic.value ?: byteArrayOf()))
            }
        })
        // Closing on cancellation ends the connection, whichever step was running.
        continuation.invokeOnCancellation { gatt.close() }
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("53424757-0001-4000-8000-000000000000")
        val CHARACTERISTIC_UUID: UUID = UUID.fromString("53424757-0002-4000-8000-000000000000")
    }
}
