package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import kotlinx.coroutines.flow.Flow

/**
 * A simple interface for scanning BLE devices and managing scan results.
 *
 * This interface extends [BleScannerController], providing primary input for external BLE devices
 * and allowing control over the scanning process.
 */
interface SimpleBleScanner : BleScannerController {
    /**
     * Provides access to the flow of BLE scan results.
     *
     * @return A [Flow] of [BleScanResult] objects, which will emit results as they are found.
     */
    fun scanResults(): Flow<BleScanResult>
}
