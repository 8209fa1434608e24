package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import kotlinx.coroutines.flow.Flow

/**
 * Enhanced BLE scanner that extends the capabilities of [SimpleBleScanner].
 * It provides a mechanism to observe BLE scan results. The scanner is responsible for
 * initiating and stopping the BLE scanning process based on the observers of its results,
 * optimizing battery usage and ensuring scans are only active when necessary.
 */
interface AdvancedBleScanner {
    /**
     * Provides a flow of [BleScanResult] objects.
     *
     * This flow emits results of BLE scans performed by the scanner.
     * Observing this flow will also activate the scanner. When the number of observers
     * drops to zero, the scanner will stop the actual BLE scanning process to conserve resources.
     *
     * @return A [Flow] of [BleScanResult] representing the stream of BLE scan outcomes.
     */
    fun getScanResults(): Flow<BleScanResult>
}
