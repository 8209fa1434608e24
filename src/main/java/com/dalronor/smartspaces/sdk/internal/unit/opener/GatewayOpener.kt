/*
 * Implements the gateway opening step. It reports Connecting, then on a background coroutine
 * writes an open command with the unit's actuator id to the scanned device over GATT and reads the
 * reply. The reply is parsed into a code and a reason. OK ends the step successfully. Any other
 * code fails it with a displayable denial that carries the gateway's free text. A GattException
 * fails the step with that exception.
 */
package com.dalronor.smartspaces.sdk.internal.unit.opener

import android.bluetooth.BluetoothDevice
import com.dalronor.response.Response
import com.dalronor.smartspaces.exception.GattException
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response.GatewayBleResponse
import com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response.GatewayBleResponseCode
import com.dalronor.smartspaces.sdk.internal.unit.opener.ble.response.GatewayBleResponseErrorReason
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Opens a gateway lock (sb_gateway): writes "open ACTUATOR_ID" to the gateway the scan found and
 * turns its answer into success or a denial ([BleDeniedException]); a GATT failure
 * ([GattException]) fails the opening.
 */
internal class GatewayOpener(
    private val iotUnit: IotUnit,
    private val device: BluetoothDevice,
    private val gattManager: GattManager
) : OpeningStep() {

    private val coroutineScope = CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers) + SupervisorJob())

    override fun onExecute() {
        setValue(Response(Response.Status.EXECUTING, iotUnit, OpeningProgress.Connecting, null))
        coroutineScope.launch {
            val answer = try {
                // The command ends with a newline; for example, actuator id A7 sends "open A7\n".
                gattManager.writeAndRead(device, "open ${iotUnit.actuatorId}\n")
            } catch (e: GattException) {
                return@launch setValue(Response.fail(e))
            }
            val response = GatewayBleResponse.from(answer)
            setValue(when (response.code) {
                GatewayBleResponseCode.OK -> Response.success(null)
                // NO_ACCESS gives the no-access message; any other reason, including none given,
                // gives the generic refusal.
                GatewayBleResponseCode.DENIED -> Response.fail(BleDeniedException(
                    if (response.reason == GatewayBleResponseErrorReason.NO_ACCESS) "No access to ${iotUnit.displayName}" else "${iotUnit.displayName} refused to open",
                    response.freeText.orEmpty()
                ))
            })
        }
    }

    /**
     * The scope is cancelled before the failure is reported, so the running write and read is
     * cancelled too.
     */
    override fun cancel(exception: Exception) {
        coroutineScope.cancel()
        super.cancel(exception)
    }
}
