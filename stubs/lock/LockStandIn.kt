// Stand-in for a Bluetooth lock, a device that can't be had here. Through Robolectric's Bluetooth
// shadows it advertises its lock id under its service UUID (and its local name when given), so the app's own scan (Nordic scanner
// compat -> BluetoothLeScanner) finds it, and it serves one GATT characteristic: read, it tells the
// lock id; an open command written to it is answered with the lock's result code (0 opens), or
// with permission denied (1) when the command names another lock id. A BlueID lock (service UUID
// 00005301-...) has a write (5302) and a notify (5303) characteristic: each command line
// "COMMAND SECURED_OBJECT_ID DEVICE_ID" is answered with a two-byte net.solmedex.ResponseCode (0 done;
// invalid parameter, 0x31, when it names another secured object than the lock's securedObject).
// Its NFC reader (tapNfc) takes the same command from a phone's card emulation by APDUs.
// A gateway (gateway = true; it advertises like a BlueID lock) serves service 53424757-0001-... with
// one characteristic (53424757-0002-...): the line "open ACTUATOR_ID" written to it is answered, on
// the next read, with "OK:NONE:opened" (resultCode 0) or "DENIED:NO_ACCESS:<why>".
package stubs.lock

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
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
    private val rssi: Int = -55,
    private val name: String? = null,
    /** A BlueID lock's own secured object. */
    var securedObject: String? = null
) {
    /** How often the lock opened. */
    var opened = 0
        private set

    /** A BlueID lock without its time answers the open command with time-not-set (0x35) until "time" sets it. */
    var timeSet = true

    /** A gateway lock (sb_gateway): its own GATT service, not BlueID's. */
    var gateway = false

    /** The BlueID (and gateway) command lines received. */
    val commands = mutableListOf<String>()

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
            byteArrayOf((17 + lockId.size).toByte(), TapkeyBleAdvertisingFormat.SERVICE_DATA_128.toByte()) + uuid + lockId +
            (name?.let { byteArrayOf((it.length + 1).toByte(), 9) + it.toByteArray() } ?: byteArrayOf())
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.activeScans.filter { scan -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(result) } }.forEach {
            it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            it.pendingIntent()?.send(RuntimeEnvironment.getApplication(), 0, Intent()
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, arrayListOf(result))
                .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES))
        }
    }

    private fun serve(gatt: BluetoothGatt) {
        if (gateway) return serveGateway(gatt)
        if (serviceUuid.toString().startsWith("00005301")) return serveBlueId(gatt)
        val characteristic = BluetoothGattCharacteristic(
            TlcpConnection.CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        ).apply { value = lockId }
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(characteristic) })
        val app = shadow.gattCallback
        // Between the app's GATT client and the shadow: a write reaches the lock, which answers
        // with a notification.
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onCharacteristicRead(gatt: BluetoothGatt, read: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                app.onCharacteristicRead(gatt, read, value, status)

            @Deprecated("the shadow calls this form")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, written: BluetoothGattCharacteristic, status: Int) {
                app.onCharacteristicWrite(gatt, written, status)
                val command = written.value ?: return
                if (command.firstOrNull() != TlcpConnection.TRIGGER_LOCK) return
                val code = if (command.drop(1) == lockId.toList()) resultCode else 1
                if (code == 0) opened++
                app.onCharacteristicChanged(gatt, written, byteArrayOf(code.toByte()))
            }
        })
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }

    private fun answer(command: String): Int {
        commands += command
        if (command.split(' ').getOrNull(1) != securedObject) return 0x31
        return when (command.substringBefore(' ')) {
            "time" -> 0.also { timeSet = true }
            "tokn" -> if (!timeSet) 0x35 else resultCode.also { if (it == 0 || it == 0x80) opened++ }
            else -> 0x32
        }
    }

    /**
     * The lock's NFC reader at a phone (its card emulation's processCommandApdu): SELECT, WRITE
     * BINARY with the secured object id, READ BINARY until the command line is read, WRITE BINARY
     * with the lock's answer. The last status word, hex ("9000" done, "6200" refused).
     */
    fun tapNfc(phone: (ByteArray) -> ByteArray, securedObjectId: String): String {
        fun apdu(ins: Int, data: ByteArray = byteArrayOf(), le: Int? = null): Pair<ByteArray, String> {
            val answer = phone(byteArrayOf(0, ins.toByte(), 0, 0) + (le?.let { byteArrayOf(it.toByte()) } ?: (byteArrayOf(data.size.toByte()) + data)))
            return answer.copyOf(answer.size - 2) to answer.takeLast(2).joinToString("") { "%02X".format(it) }
        }
        val select = apdu(0xA4, "F0424C55454944".chunked(2).map { it.toInt(16).toByte() }.toByteArray()).second
        val written = apdu(0xD0, securedObjectId.toByteArray()).second
        if (select != "9000" || written != "9000") return if (select != "9000") select else written
        val line = StringBuilder()
        val end = System.currentTimeMillis() + 20_000
        while (!line.endsWith("\n") && System.currentTimeMillis() < end) {
            val (data, status) = apdu(0xB0, le = 0xF0)
            if (status != "9000") return status
            line.append(String(data)).also { if (data.isEmpty()) Thread.sleep(10) }
        }
        val code = answer(line.toString().trim())
        return apdu(0xD0, byteArrayOf((code shr 8).toByte(), code.toByte())).second
    }

    private fun serveBlueId(gatt: BluetoothGatt) {
        fun uuid(group: String) = UUID.fromString(serviceUuid.toString().replaceFirst("00005301", group))
        val notify = BluetoothGattCharacteristic(uuid("00005303"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        }
        val write = BluetoothGattCharacteristic(uuid("00005302"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(notify)
            addCharacteristic(write)
        })
        val app = shadow.gattCallback
        val line = StringBuilder()
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, descriptor, status)

            @Deprecated("the shadow calls this form")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, written: BluetoothGattCharacteristic, status: Int) {
                // Taken before the app hears of the write: it writes its next packet at once.
                line.append(String(written.value ?: return))
                app.onCharacteristicWrite(gatt, written, status)
                if (!line.endsWith("\n")) return
                val code = answer(line.toString().trim().also { line.clear() })
                notify.value = byteArrayOf((code shr 8).toByte(), code.toByte())
                @Suppress("DEPRECATION")
                app.onCharacteristicChanged(gatt, notify)
            }
        })
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }

    private fun serveGateway(gatt: BluetoothGatt) {
        val characteristic = BluetoothGattCharacteristic(
            UUID.fromString("53424757-0002-4000-8000-000000000000"),
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_WRITE or BluetoothGattCharacteristic.PERMISSION_READ
        )
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(BluetoothGattService(UUID.fromString("53424757-0001-4000-8000-000000000000"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(characteristic) })
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            @Deprecated("the shadow calls this form")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, written: BluetoothGattCharacteristic, status: Int) {
                val command = String(written.value ?: return).trim().also { commands += it }
                val granted = command.startsWith("open ") && resultCode == 0
                if (granted) opened++
                // The answer is the characteristic's value, for the app's next read.
                written.value = (if (granted) "OK:NONE:opened" else "DENIED:NO_ACCESS:$command is not allowed").toByteArray()
                app.onCharacteristicWrite(gatt, written, status)
            }

            @Deprecated("the shadow calls this form")
            override fun onCharacteristicRead(gatt: BluetoothGatt, read: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(gatt, read, status)
        })
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(address) }
    }
}
