/*
 * Turns the scanner's raw results into lists of nearby locks. Timed-out results are dropped, the
 * rest go through the parser, and a scanner error becomes an empty list.
 */
package com.dalronor.smartspaces.domain.internal.bluetooth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

interface BleScanRepository {
    /** The devices in reach, starting with the empty list before the first result. */
    fun bleScans(): Flow<List<BleScan>>

    companion object {
        val DEFAULT_SAMPLE_PERIOD: Duration = 1.seconds
    }
}

class BleScanRepositoryImpl(
    private val bleScannerDataSource: BleScannerDataSource,
    private val bleScanParser: BleScanParser
) : BleScanRepository {
    /**
     * An Error gives an empty list rather than ending the flow, so collectors keep running and see
     * no devices until a later Success.
     */
    override fun bleScans(): Flow<List<BleScan>> = bleScannerDataSource.scanResults().map { result ->
        when (result) {
            is BleScanResult.Success -> bleScanParser.parse(result.scanResults.filterNot(bleScannerDataSource::isScanResultTimedOut))
            is BleScanResult.Error -> emptyList()
        }
    }
}
