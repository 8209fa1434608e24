/*
 * Waits in a background coroutine until three signals hold at the same moment: a non-empty unit
 * list, a Ready user and a Ready unit controller. It then invokes the callback once.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImplStatus
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Calls back once, when the user is signed in, the units are there and the units can be opened;
 * never after [cancellation] is cancelled.
 */
internal class AwaitAllReady(
    cancellation: Cancellation,
    data: ObservableData<List<IotUnit>>,
    userStatus: ObservableData<UserManager.Status>,
    unitControllerImplStatus: UnitControllerImplStatus,
    awaitAllReadyCallback: () -> Unit
) {
    init {
        CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers)).launch {
            // combine waits for a first value from each flow and then re-checks on every change.
            // first stops collecting at the first true.
            combine(data.asFlow(cancellation), userStatus.asFlow(cancellation), unitControllerImplStatus.status(cancellation)) { units, user, status ->
                units.isNotEmpty() && user == UserManager.Status.Ready && status == UnitController.Status.Ready
            }.first { it }
            // Checked again after the wait, because the cancellation may land just as the
            // condition turned true.
            if (!cancellation.isCancelled()) awaitAllReadyCallback()
        }
    }
}
