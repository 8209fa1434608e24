/*
 * Derives the unit controller's status by combining three flows: the user's status, the Bluetooth
 * scan status and the BlueID status. A new value from any one of them recomputes the status from
 * the latest values of all three, and a result equal to the previous one is dropped. No status is
 * emitted until each source has emitted at least once.
 */
package com.dalronor.smartspaces.sdk.internal.unit

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Units can be listed and opened while the user is signed in and Bluetooth is on; a running
 * BlueID opening makes them busy.
 */
internal class UnitControllerImplStatus(
    private val userStatusObservable: ObservableData<UserManager.Status>,
    private val getBlueIdStatusUseCase: GetBlueIdStatusUseCase,
    private val getBleScanStatusUseCase: GetBleScanStatusUseCase,
    private val stopBleScanningUseCase: StopBleScanningUseCase,
    private val startBleScanningUseCase: StartBleScanningUseCase
) {

    fun status(cancellation: Cancellation): Flow<UnitController.Status> = combine(
        userStatusObservable.asFlow(cancellation),
        getBleScanStatusUseCase.execute(),
        getBlueIdStatusUseCase.execute()
    ) { user, ble, blueId ->
        when {
            // The checks run in priority order: a user who is not Ready hides a disabled
            // Bluetooth, and a disabled Bluetooth hides a busy BlueID. For example, user Ready,
            // Bluetooth Disabled and BlueID Busy gives BluetoothDisabled.
            user != UserManager.Status.Ready -> UnitController.Status.NotLoggedIn
            ble == BleServicesStatus.Disabled -> UnitController.Status.BluetoothDisabled
            blueId is BlueIdStatus.Busy -> UnitController.Status.Busy
            else -> UnitController.Status.Ready
        }
    }.distinctUntilChanged()
}
