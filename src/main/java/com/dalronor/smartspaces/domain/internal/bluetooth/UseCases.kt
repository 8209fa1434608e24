/*
 * Thin use cases over the BLE layer, each giving callers one narrow interface. Most pass a single
 * call through to the scanner data source, the scan repository or the calibration. Only
 * FindFirstBleScanUseCase adds logic, waiting on the scan flow for a match.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import no.nordicsemi.android.support.v18.scanner.ScanResult

interface FindFirstBleScanUseCase {
    /** Waits for the first scan that [matches]. */
    suspend fun execute(matches: (BleScan) -> Boolean): BleScan
}

class FindFirstBleScanUseCaseImpl(private val bleScanRepository: BleScanRepository) : FindFirstBleScanUseCase {
    /**
     * Each emitted list is searched for its first match, and lists without one map to null and are
     * skipped. first() cancels the collection, and with it the scan flow, once a match arrives;
     * while no list matches, it keeps waiting.
     */
    override suspend fun execute(matches: (BleScan) -> Boolean): BleScan =
        bleScanRepository.bleScans().mapNotNull { scans -> scans.firstOrNull(matches) }.first()
}

interface GetBleCalibrationUseCase {
    fun execute(): BleCalibration
}

class GetBleCalibrationUseCaseImpl(private val bleCalibration: BleCalibration) : GetBleCalibrationUseCase {
    override fun execute() = bleCalibration
}

interface GetBleScanStatusUseCase {
    fun execute(): Flow<BleServicesStatus>
}

class GetBleScanStatusUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : GetBleScanStatusUseCase {
    override fun execute() = bleScannerDataSource.status()
}

interface GetBleScansUseCase {
    fun execute(): Flow<List<BleScan>>
}

class GetBleScansUseCaseImpl(private val bleScanRepository: BleScanRepository) : GetBleScansUseCase {
    override fun execute() = bleScanRepository.bleScans()
}

interface IsScanResultTimedOutUseCase {
    fun execute(scanResult: ScanResult): Boolean
}

class IsScanResultTimedOutUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : IsScanResultTimedOutUseCase {
    override fun execute(scanResult: ScanResult) = bleScannerDataSource.isScanResultTimedOut(scanResult)
}

interface StartBleScanningUseCase {
    fun execute()
}

class StartBleScanningUseCaseImpl(
    private val bleScannerDataSource: BleScannerDataSource,
    private val bleScannerConfiguration: BleScannerConfiguration
) : StartBleScanningUseCase {
    /**
     * Uses the configuration given at construction, so every call scans with the same settings and
     * filters.
     */
    override fun execute() = bleScannerDataSource.startScanning(bleScannerConfiguration)
}

interface StopBleScanningUseCase {
    fun execute()
}

class StopBleScanningUseCaseImpl(private val bleScannerDataSource: BleScannerDataSource) : StopBleScanningUseCase {
    override fun execute() = bleScannerDataSource.stopScanning()
}
