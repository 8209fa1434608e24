package com.dalronor.smartspaces.sdk.internal.unit.opener

import android.content.res.Resources
import com.dalronor.observable.Cancellation
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.exception.BlueIdOpeningException
import com.dalronor.smartspaces.sdk.internal.Connector
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The opener for a unit's lock, found by [scan]: BlueID locks are opened through their secured
 * object over the lock's address, gateway locks through the [GattManager] over the gateway's
 * device; a unit without hardware has no opener.
 */
internal class OpenerFactory(
    private val backendInterface: BackendInterface,
    private val openerFactoryCancellation: Cancellation,
    private val gattManager: GattManager,
    private val resources: Resources,
    private val openBlueIdUseCase: OpenBlueIdUseCase,
    private val getUserDeviceIdUseCase: GetUserDeviceIdUseCase
) {

    fun create(unit: IotUnit, scan: BleScan, statistics: Statistics): OpeningStep = when (unit.hardwareType) {
        IotUnit.HardwareType.BLUE_ID -> BlueIdOpener(
            unit,
            Connector.BlueIdDevice(scan.currentScanResult.device.address, unit.bluetoothName.orEmpty(), unit.secureObjectId.orEmpty()),
            statistics,
            backendInterface,
            openBlueIdUseCase,
            getUserDeviceIdUseCase
        )
        IotUnit.HardwareType.SB_GATEWAY -> GatewayOpener(unit, scan.currentScanResult.device, gattManager)
        null -> FailedStep(BlueIdOpeningException("no opener for ${unit.hardwareType} of ${unit.displayName}"))
    }
}
