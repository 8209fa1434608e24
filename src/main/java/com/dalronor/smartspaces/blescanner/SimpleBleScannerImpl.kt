/*
 * startScanning first asks ScannerRestriction; when refused, it reposts itself on a Handler after
 * the given wait. stopScanning drops those posts, stops the scan and forgets the devices. The
 * callback funnels single and batch results into onResults, which merges them by device address
 * and publishes the full list on a StateFlow; a scan failure replaces that list with an error. The
 * scanning flag, guarded by this object's lock, keeps a second start from registering the callback
 * twice.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.util.provider.HandlerProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import timber.log.Timber

/**
 * Scans through the Nordic scanner compat library. Its results hold the latest result of each
 * device; a start the platform would refuse is put off until it is allowed.
 */
class SimpleBleScannerImpl(
    private val scanner: BluetoothLeScannerCompat,
    private val timeProvider: Time.TimeProvider,
    private val scannerRestriction: ScannerRestriction,
    private val handlerProvider: HandlerProvider,
    private val bluetoothServiceDetector: BluetoothServiceDetector
) : SimpleBleScanner {
    /**
     * Starts as an empty success, so a collector gets a value before any scan.
     */
    private val results = MutableStateFlow<BleScanResult>(BleScanResult.Success(emptyList()))
    /**
     * Keyed by device address in first-seen order; a newer result for a known device replaces the
     * old one without moving it.
     */
    private val devices = LinkedHashMap<String, ScanResult>()
    /**
     * Created on first use, either by a delayed start or by stopScanning.
     */
    private val handler by lazy { handlerProvider.createHandler() }
    private var scanning = false

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = onResults(listOf(result))

        override fun onBatchScanResults(results: MutableList<ScanResult>) = onResults(results)

        // Only the flow changes; the devices map and the scanning flag stay as they are, so a
        // later stop still stops the scan.
        override fun onScanFailed(errorCode: Int) {
            Timber.e("scan failed: $errorCode")
            results.value = BleScanResult.Error(errorCode)
        }
    }

    /**
     * Locked on devices, which stopScanning also clears under the same lock.
     */
    private fun onResults(found: List<ScanResult>) = synchronized(devices) {
        found.forEach { devices[it.device.address] = it }
        results.value = BleScanResult.Success(devices.values.toList())
    }

    override fun scanResults(): Flow<BleScanResult> = results

    @Synchronized
    override fun startScanning(configuration: BleScannerConfiguration) {
        // Returns without scanning while Bluetooth is off; this call does not retry later.
        if (scanning || !bluetoothServiceDetector.isEnabled()) return
        val restriction = scannerRestriction.check()
        if (!restriction.allowedToScan) {
            // The retry goes through the same checks, so a stop in between cancels it, and a start
            // that won meanwhile makes it return.
            handler.postDelayed({ startScanning(configuration) }, restriction.getWaitingTimeInMillis())
            return
        }
        Timber.d("start scanning at ${timeProvider.elapsedRealtime()}")
        scanner.startScan(configuration.scanFilters, configuration.scanSettings, callback)
        scanning = true
    }

    @Synchronized
    override fun stopScanning() {
        handler.removeCallbacksAndMessages(null)
        if (!scanning) return
        scanning = false
        // Also while Bluetooth is off: the scanner forgets the callback, so it can start again.
        scanner.stopScan(callback)
        // The next scan's list starts empty, but the last list stays in the flow until new results
        // arrive.
        synchronized(devices) { devices.clear() }
    }
}
