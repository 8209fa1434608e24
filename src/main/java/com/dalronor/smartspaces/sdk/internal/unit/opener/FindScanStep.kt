/*
 * Implements the search step of an opening. It reports SearchingUnit, then waits on a background
 * coroutine for the first BlueID scan whose name matches the unit's Bluetooth name and whose scan
 * result has not timed out. It then hands the step's output over to the opener the factory builds
 * for that scan. If the wait runs out, the step fails instead; cancelling stops the wait before
 * the failure is reported.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.exception.BlueIdOpeningException
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Searches the unit's lock among the fresh scans (SearchingUnit), then continues with the
 * opener for it; fails when the lock is not seen within [SEARCH_MILLIS].
 */
internal class FindScanStep(
    private val unit: IotUnit,
    private val statistics: Statistics,
    private val openerFactory: OpenerFactory,
    private val findFirstBleScanUseCase: FindFirstBleScanUseCase,
    private val isScanResultTimedOutUseCase: IsScanResultTimedOutUseCase
) : OpeningStep() {

    /**
     * The step has its own scope with a SupervisorJob, so cancel() stops only this step's search.
     */
    private val coroutineScope = CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers) + SupervisorJob())

    override fun onExecute() {
        setValue(Response.executing(OpeningProgress.SearchingUnit, unit))
        coroutineScope.launch {
            val scan = withTimeoutOrNull(SEARCH_MILLIS) {
                findFirstBleScanUseCase.execute {
                    it is BleScan.BlueId && it.name == unit.bluetoothName && !isScanResultTimedOutUseCase.execute(it.currentScanResult)
                }
            }
            if (scan == null) {
                // A null scan means the time limit passed with no matching lock, for example 5,000
                // ms without its advertisement.
                setValue(Response.fail(BlueIdOpeningException("${unit.displayName} is not nearby")))
            } else {
                continueWith(openerFactory.create(unit, scan, statistics))
            }
        }
    }

    override fun cancel(exception: Exception) {
        // The scope is stopped first, so no search result arrives after the cancellation's
        // failure.
        coroutineScope.cancel()
        super.cancel(exception)
    }

    private companion object {
        const val SEARCH_MILLIS = 5_000L
    }
}
