package com.dalronor.smartspaces.sdk.internal.iot

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.sdk.UserManager
import kotlinx.coroutines.flow.first

/**
 * IoT devices can be asked for once the user is signed in.
 */
internal class IotDeviceControllerStatus(private val userStatusObservable: ObservableData<UserManager.Status>) {

    /**
     * Suspends until the user status is Ready; throws CancellationException once [cancellation] is
     * cancelled.
     */
    suspend fun awaitReady(cancellation: Cancellation) {
        userStatusObservable.asFlow(cancellation).first { it == UserManager.Status.Ready }
    }
}
