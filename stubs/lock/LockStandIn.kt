// Stand-in for a Bluetooth lock, a device that can't be had here. Through Robolectric's Bluetooth
// shadows it advertises its lock id under its service UUID, so the app's own scan (Nordic scanner
// compat -> BluetoothLeScanner) finds it, and it serves one GATT characteristic: an open command
// written to it is answered with the lock's result code (0 opens).
package stubs.lock

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.tapkey.mobile.ble.TapkeyBleAdvertisingFormat
import com.tapkey.mobile.tlcp.TlcpConnection
import java.util.Base64
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LockStandIn(
    val address: String,
    lockIdBase64: String,
    private val serviceUuid: UUID,
    var resultCode: Int = 0,
    private val rssi: Int = -55
) {
    /** How often the lock opened. */
    var opened = 0
        private set

    private val lockId = Base64.getDecoder().decode(lockIdBase64)
    private val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
    private val device = adapter.getRemoteDevice(address)

    init {
        shadowOf(device).setGattConnectionInterceptor(::serve)
    }

    /** One advertisement: running scans whose filters match get it, and so do scans started later. */
    fun advertise() {
        val uuid = TapkeyBleAdvertisingFormat.bytesOf(serviceUuid)
        val record = byteArrayOf(2, 1, 6, 17, 7) + uuid +
            byteArrayOf((17 + lockId.size).toByte(), TapkeyBleAdvertisingFormat.SERVICE_DATA_128.toByte()) + uuid + lockId
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.activeScans.filter { scan -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) } }
            .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    private fun serve(gatt: BluetoothGatt) {
        val characteristic = BluetoothGattCharacteristic(
            TlcpConnection.CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(characteristic) })
        val app = shadow.gattCallback
        // Between the app's GATT client and the shadow: a write reaches the lock, which answers
        // with a notification.
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            @Deprecated("the shadow calls this form")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, written: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(gatt, written, status)
                if (written.value?.firstOrNull() != TlcpConnection.TRIGGER_LOCK) return
                if (resultCode == 0) opened++
                app.onCharacteristicChanged(gatt, written, byteArrayOf(resultCode.toByte()))
            }
        })
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }
}
