// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): connects to a lock by its Bluetooth
// address, reads its physical lock id and runs a command on the TLCP connection.
package com.tapkey.mobile.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Deferred
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.error.TkException
import com.tapkey.mobile.tlcp.TlcpConnection
import java.util.Base64
import java.util.UUID

class BleLockCommunicator internal constructor(private val context: Context, private val serviceUuid: UUID) {

    fun <T> executeCommand(
        bluetoothAddress: String,
        physicalLockId: String?,
        commandFunc: (TlcpConnection) -> Promise<T>,
        cancellationToken: CancellationToken
    ): Promise<T> {
        val result = Deferred<T>()
        if (cancellationToken.isCancellationRequested()) return result.apply { reject(TkException("cancelled")) }.promise
        val device = context.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(bluetoothAddress)
        device.connectGatt(context, false, object : BluetoothGattCallback() {
            private var connection: TlcpConnection? = null

            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices()
                else finish(gatt) { result.reject(TkException("lock disconnected")) }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(TlcpConnection.CHARACTERISTIC_UUID)
                    ?: return finish(gatt) { result.reject(TkException("no lock service at $bluetoothAddress")) }
                gatt.setCharacteristicNotification(characteristic, true)
                if (!gatt.readCharacteristic(characteristic)) finish(gatt) { result.reject(TkException("lock at $bluetoothAddress not readable")) }
            }

            // The lock's physical lock id, unless the caller names the lock (Base64) its command is for.
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
                val lockId = physicalLockId?.let { Base64.getDecoder().decode(it) } ?: value
                val connection = TlcpConnection(gatt, characteristic, lockId).also { connection = it }
                commandFunc(connection)
                    .then { answer -> finish(gatt) { result.resolve(answer) } }
                    .fail { error -> finish(gatt) { result.reject(error) } }
            }

            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
                connection?.onResponse(value)
            }
        })
        return result.promise
    }

    private inline fun finish(gatt: BluetoothGatt, settle: () -> Unit) {
        gatt.close()
        settle()
    }
}
