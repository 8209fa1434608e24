/*
 * Turns the detector's service-availability state into one shared stream of scan results, starting
 * and stopping the underlying scanner as that state changes. Ready starts a scan and forwards the
 * simple scanner's results. Disabled stops it and emits a single error. stateIn shares the result
 * on a scope built from the injected dispatcher, so every caller of getScanResults gets the same
 * flow.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.util.couroutine.BackgroundDispatcher
import com.dalronor.util.couroutine.WhileSubscribed
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

internal class AdvancedBleScannerImpl(
    private val simpleBleScanner: SimpleBleScanner,
    servicesDetector: ServicesDetector,
    dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.background },
) : AdvancedBleScanner {

    // Sharing policy from the project's WhileSubscribed helper, whose callback logs the subscriber
    // count and stops the hardware scan.
    private val sharingStarted = SharingStarted.WhileSubscribed { subscriptionCount: Int ->
        Timber.d("onInactive: $subscriptionCount")
        stopScan()
    }

    private val scanResults: Flow<BleScanResult> = servicesDetector.state()
        .flatMapLatest { bleScannerStatus ->
            Timber.d("bleScannerStatus: $bleScannerStatus")
            // flatMapLatest cancels the previous inner flow whenever a new status arrives, so
            // switching to Disabled cuts off results from the earlier scan.
            when (bleScannerStatus) {
                is BleServicesStatus.Ready -> {
                    startScan()
                    simpleBleScanner.scanResults()
                }

                is BleServicesStatus.Disabled -> {
                    stopScan()
                    flowOf(BleScanResult.Error(-1))
                }
            }
        }
        .stateIn(
            scope = CoroutineScope(dispatcher),
            started = sharingStarted,
            initialValue = BleScanResult.Success(emptyList())
        )

    private fun startScan() {
        Timber.d("startScan")
        simpleBleScanner.startScanning(BleScannerConfiguration.default())
    }

    private fun stopScan() {
        Timber.d("stopScan")
        simpleBleScanner.stopScanning()
    }

    override fun getScanResults(): Flow<BleScanResult> = scanResults
}
