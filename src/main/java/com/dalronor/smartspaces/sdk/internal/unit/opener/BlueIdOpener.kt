/*
 * Opens a BlueId device in a background coroutine and reports the result through the opening
 * step's value and the backend. onExecute first publishes an EXECUTING/Connecting response, then
 * launches the open use case with the device's secure object id. Battery readings that arrive
 * during opening are posted as device details. When the use case returns, onProcessFinish closes
 * the "ble" timing, merges it into the shared statistics, posts them, publishes the final response
 * and sends the open status.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

import com.dalronor.executioner.Executioner
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.internal.Connector
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BlueIdOpener(private val iotUnit: IotUnit,
                            private val connection: Connector.BlueIdDevice,
                            private val statistic: Statistics,
                            private val backend: BackendInterface,
                            private val openBlueIdUseCase: OpenBlueIdUseCase,
                            private val getUserDeviceIdUseCase: GetUserDeviceIdUseCase
) : OpeningStep() {

    private val channelStats = ChannelStats("ble")
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope for later launches.
     */
    private val coroutineScope = CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers) + SupervisorJob())
    /**
     * Order matters: the timer is stopped before its numbers are merged into statistic, and
     * statistic is posted before the step's value is set.
     */
    private suspend fun onProcessFinish(response: Response<IotUnit, OpeningProgress>, status: String) {
        channelStats.markStopTimeNow()
        channelStats.applyToProcess(statistic)
        // Falls back to "unknown" when no user device id is returned, so statistics and status are
        // still sent.
        val userDeviceId = getUserDeviceIdUseCase.execute().dataOrNull ?: "unknown"
        backend.postStatistics(statistic, userDeviceId)
        setValue(response)
        // The exception message is null on success, so only failures carry error text.
        backend.updateBlueIdOpenStatus(statistic.requestId, status, response.exception?.message, iotUnit.unitId, connection.id, iotUnit.actuatorId, iotUnit.action, userDeviceId)
    }

    private fun reportBlueIdDeviceDetails(id: String, firmwareVersion: String?, hardwareVersion: String?, status: BlueIdBatteryStatus) {
        val blueIdDeviceDetails = BlueIdDeviceDetails()
        blueIdDeviceDetails.firmwareVersion = firmwareVersion
        blueIdDeviceDetails.hardwareVersion = hardwareVersion
        // The battery status is stored as its code, not as the enum.
        blueIdDeviceDetails.batteryLevel = status.code
        blueIdDeviceDetails.id = id
        Timber.d("BlueId device ${connection.bluetoothName} details are $blueIdDeviceDetails")
        // The post is queued on the UI executor instead of running inside the use case's callback.
        Executioner.runOn(Executioner.UI) {
            backend.postBlueIdDeviceDetails(blueIdDeviceDetails)
        }
    }

    override fun onExecute() {
        Timber.d("Starting BlueIdOpener. Connecting to ${iotUnit.displayName}")
        setValue(Response(Response.Status.EXECUTING, iotUnit, OpeningProgress.Connecting, null))
        // The connecting phase is marked as ended right away, before the open attempt starts.
        channelStats.markConnectingEndNow()

        coroutineScope.launch {
            // The callback ignores its first argument and reports the unit's actuatorId as the
            // device id, with no firmware or hardware versions.
            val openingResult = openBlueIdUseCase.execute(connection.secureObjectId) { _, batteryLevel ->
                reportBlueIdDeviceDetails(iotUnit.actuatorId, null, null, batteryLevel)
            }
            Timber.d("opening result: $openingResult")
            // Both branches end in onProcessFinish: Success sends a null payload with "success",
            // and Error sends the throwable with "failed".
            when (openingResult) {
                is Result.Success -> onProcessFinish(Response.success(null), "success")
                is Result.Error -> onProcessFinish(Response.fail(openingResult.throwable), "failed")
            }
        }
    }
}
