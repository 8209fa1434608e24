/*
 * Puts the scanner parts behind one BleScannerDataSource. Results come from AdvancedBleScanner and
 * status comes from ServicesDetector. Start and stop go to BleScannerController, and the age check
 * of a result uses the TimeProvider.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import kotlinx.coroutines.flow.Flow
import no.nordicsemi.android.support.v18.scanner.ScanResult

class BleScannerDataSourceImpl(
    private val advancedBleScanner: AdvancedBleScanner,
    private val bleScannerController: BleScannerController,
    private val servicesDetector: ServicesDetector,
    private val timeProvider: Time.TimeProvider
) : BleScannerDataSource {
    override fun scanResults(): Flow<BleScanResult> = advancedBleScanner.getScanResults()

    override fun status(): Flow<BleServicesStatus> = servicesDetector.state()

    override fun startScanning(configuration: BleScannerConfiguration) = bleScannerController.startScanning(configuration)

    override fun stopScanning() = bleScannerController.stopScanning()

    /**
     * Compares elapsedRealtime with the result's timestamp converted from nanos to millis.
     * Example: a result stamped 5 000 000 000 ns, checked at 16 000 ms, is 11 000 ms old, which is
     * over 10 000, so the result is true. Exactly 10 000 ms is not timed out, because the
     * comparison is strict.
     */
    override fun isScanResultTimedOut(scanResult: ScanResult): Boolean =
        timeProvider.elapsedRealtime() - scanResult.timestampNanos / 1_000_000 > TIMEOUT_MILLIS

    private companion object {
        const val TIMEOUT_MILLIS = 10_000L
    }
}
