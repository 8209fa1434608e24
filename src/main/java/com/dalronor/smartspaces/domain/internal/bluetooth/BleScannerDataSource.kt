package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow
import no.nordicsemi.android.support.v18.scanner.ScanResult

interface BleScannerDataSource {
    /** Observing the results runs the scan while the services it needs are on. */
    fun scanResults(): Flow<BleScanResult>

    fun status(): Flow<BleServicesStatus>

    fun startScanning(configuration: BleScannerConfiguration)

    fun stopScanning()

    /** True when the result is older than the time a device is taken to be still in reach. */
    fun isScanResultTimedOut(scanResult: ScanResult): Boolean
}
