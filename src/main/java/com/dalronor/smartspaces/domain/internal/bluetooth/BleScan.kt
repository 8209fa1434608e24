package com.dalronor.smartspaces.domain.internal.bluetooth

import no.nordicsemi.android.support.v18.scanner.ScanResult

/** A device found by a scan, by the kind of lock it is. */
sealed class BleScan {
    abstract val currentScanResult: ScanResult

    /** [averageDistance] is the average RSSI of the device's last results, in dBm. */
    data class Tapkey(override val currentScanResult: ScanResult, val averageDistance: Float) : BleScan()

    /** A BlueID lock, known by the local name it advertises. */
    data class BlueId(override val currentScanResult: ScanResult, val averageDistance: Float) : BleScan() {
        val name: String? get() = currentScanResult.scanRecord?.deviceName
    }
}
