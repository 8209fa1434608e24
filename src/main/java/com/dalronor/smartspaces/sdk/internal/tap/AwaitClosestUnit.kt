/*
 * Picks the unit to open after a tap by scanning for BlueID advertisements within a time limit. A
 * scan is accepted when it is BlueID, reaches the calibration's current value and names one of the
 * candidate units. The matching unit is passed on with its nearbyRssi set from that scan.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher
import com.dalronor.util.provider.HandlerProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Calls back with the unit whose BlueID lock is the first seen at least as strong as the timed
 * calibration's threshold (with [actuatorId] set, only that actuator's unit), or with null after
 * [TIMEOUT_MILLIS] or once [cancellation] is cancelled.
 */
internal class AwaitClosestUnit(
    private val actuatorId: String,
    cancellation: Cancellation,
    private val unitParser: UnitParser,
    data: ObservableData<Response<List<BeUnit>, Void>>,
    handlerProvider: HandlerProvider,
    findFirstBleScanUseCase: FindFirstBleScanUseCase,
    getBleCalibrationUseCase: GetBleCalibrationUseCase,
    awaitClosestUnitCallback: (IotUnit?) -> Unit
) {
    init {
        // Only the current value is read, so units arriving later are not considered. Units
        // without a bluetooth name can never match, and an empty actuatorId keeps all the rest.
        val units = data.value?.data.orEmpty().map(unitParser::parse)
            .filter { it.bluetoothName != null && (actuatorId.isEmpty() || it.actuatorId == actuatorId) }
        val calibration = TimedCalibration(System.currentTimeMillis(), getBleCalibrationUseCase.execute(), handlerProvider)
        val job = CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers)).launch {
            // On timeout the scan is null, so the lookup below finds no unit and the callback
            // receives null.
            val scan = withTimeoutOrNull(TIMEOUT_MILLIS) {
                findFirstBleScanUseCase.execute { scan ->
                    scan is BleScan.BlueId && scan.averageDistance >= calibration.get() && units.any { it.bluetoothName == scan.name }
                } as BleScan.BlueId
            }
            // Reached on both the match path and the timeout path.
            calibration.finish()
            if (!cancellation.isCancelled()) awaitClosestUnitCallback(units.firstOrNull { it.bluetoothName == scan?.name }?.copy(nearbyRssi = scan?.averageDistance?.toInt()))
        }
        // Cancelling stops the scan coroutine. The isCancelled check above covers a cancel that
        // arrives after the scan returned.
        cancellation.onCancel { job.cancel() }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 5_000L
    }
}
