// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): a connection to a lock over Bluetooth
// GATT. Read first, the lock's TLCP characteristic tells its physical lock id; a command is written
// to it, and the lock answers with a notification on it.
package com.tapkey.mobile.tlcp

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.tapkey.mobile.concurrent.Deferred
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.error.TkException
import java.util.UUID

class TlcpConnection internal constructor(
    private val gatt: BluetoothGatt,
    private val characteristic: BluetoothGattCharacteristic,
    internal val physicalLockId: ByteArray
) {
    private var pending: Deferred<ByteArray>? = null

    internal fun send(command: ByteArray): Promise<ByteArray> {
        val answer = Deferred<ByteArray>()
        pending = answer
        val status = gatt.writeCharacteristic(characteristic, command, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
        if (status != BluetoothGatt.GATT_SUCCESS) answer.reject(TkException("write to lock failed ($status)"))
        return answer.promise
    }

    internal fun onResponse(value: ByteArray) {
        pending?.also { pending = null }?.resolve(value)
    }

    companion object {
        val CHARACTERISTIC_UUID: UUID = UUID.fromString("6e65742e-0000-1000-8000-00805f9b34fb")
        const val TRIGGER_LOCK: Byte = 1
    }
}
