// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): reading a lock's id from its BLE
// advertisement. The formats are this stand-in's own: V1 carries the lock id as the service data of
// the lock's 128-bit service UUID, V2 as manufacturer data under the test company id 0xFFFF.
package com.tapkey.mobile.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

class AdvertisingData(val lockId: ByteArray)

interface AdvertisingParser {
    /** The lock id in a scan record, or null if the record is no lock's. */
    fun parse(scanRecord: ByteArray): AdvertisingData?
}

class TapkeyBleAdvertisingFormat internal constructor(
    val serviceUuids: List<UUID>,
    private val v2: Boolean
) : AdvertisingParser {
    override fun parse(scanRecord: ByteArray): AdvertisingData? {
        var i = 0
        while (i + 1 < scanRecord.size && scanRecord[i] > 0) {
            val length = scanRecord[i].toInt() and 0xff
            val data = scanRecord.copyOfRange(i + 2, minOf(i + 1 + length, scanRecord.size))
            when (scanRecord[i + 1].toInt() and 0xff) {
                SERVICE_DATA_128 -> if (data.size > 16 && uuidOf(data) in serviceUuids) return AdvertisingData(data.copyOfRange(16, data.size))
                MANUFACTURER_DATA -> if (v2 && data.size > 2 && data[0] == TEST_COMPANY && data[1] == TEST_COMPANY) return AdvertisingData(data.copyOfRange(2, data.size))
            }
            i += 1 + length
        }
        return null
    }

    companion object {
        const val SERVICE_DATA_128 = 0x21
        const val MANUFACTURER_DATA = 0xff
        private const val TEST_COMPANY = 0xff.toByte()

        /** A 128-bit UUID as BLE sends it, least significant byte first. */
        fun bytesOf(uuid: UUID): ByteArray = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()

        private fun uuidOf(bytes: ByteArray) = ByteBuffer.wrap(bytes, 0, 16).order(ByteOrder.LITTLE_ENDIAN)
            .let { val low = it.long; UUID(it.long, low) }
    }
}

class TapkeyBleAdvertisingFormatBuilder {
    private val serviceUuids = mutableListOf<UUID>()
    private var v2 = false

    fun addV1Format(serviceUuid: String) = apply { serviceUuids += UUID.fromString(serviceUuid) }

    fun addV2Format() = apply { v2 = true }

    fun build() = TapkeyBleAdvertisingFormat(serviceUuids.toList(), v2)
}
