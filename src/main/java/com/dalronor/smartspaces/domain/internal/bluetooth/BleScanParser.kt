package com.dalronor.smartspaces.domain.internal.bluetooth

import no.nordicsemi.android.support.v18.scanner.ScanResult

interface BleScanParser {
    /** The results of known devices, as scans of their kind; others are left out. */
    fun parse(scanResults: List<ScanResult>): List<BleScan>
}

/** Maps a result with the average RSSI of its device to a scan, or null if not its kind. */
typealias BleScanMapper = (ScanResult, Float) -> BleScan?

class BleScanParserImpl(
    private val mappers: List<BleScanMapper>,
    private val bleCalibration: BleCalibration
) : BleScanParser {
    private val rssiHistory = mutableMapOf<String, List<Int>>()

    /** Devices whose average RSSI is under the calibration's minimum are out of reach. */
    @Synchronized
    override fun parse(scanResults: List<ScanResult>): List<BleScan> = scanResults.mapNotNull { result ->
        val history = (rssiHistory[result.device.address].orEmpty() + result.rssi).takeLast(AVERAGED_RESULTS)
        rssiHistory[result.device.address] = history
        val average = history.average().toFloat()
        if (average < bleCalibration.getMinRssi()) null else mappers.firstNotNullOfOrNull { it(result, average) }
    }

    companion object {
        private const val AVERAGED_RESULTS = 5

        val BLE_SCAN_MAPPER_LIST: List<BleScanMapper> = listOf({ result, average ->
            val uuids = result.scanRecord?.serviceUuids.orEmpty().map { it.uuid }
            if (BleServiceId.Tapkey.uuid in uuids) BleScan.Tapkey(result, average) else null
        }, { result, average ->
            val uuids = result.scanRecord?.serviceUuids.orEmpty().map { it.uuid }
            if (BleServiceId.BlueId.uuid in uuids) BleScan.BlueId(result, average) else null
        })
    }
}
