/*
 * Holds the settings and filters a scan is started with. The default builds one service-UUID
 * filter per BleServiceId entry, so adding an entry widens what the scan reports.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import android.os.ParcelUuid
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanSettings

data class BleScannerConfiguration(val scanSettings: ScanSettings, val scanFilters: List<ScanFilter>) {
    companion object {
        /** Low latency, every result reported, only devices advertising one of [BleServiceId]. */
        fun default() = BleScannerConfiguration(
            ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build(),
            BleServiceId.values().map { ScanFilter.Builder().setServiceUuid(ParcelUuid(it.uuid)).build() }
        )
    }
}
