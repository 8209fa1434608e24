/*
 * Looks up the Bluetooth address of the access point's nearby device and asks the facade to run a
 * lock-trigger command on it. A single token tied to the caller's job is shared by the connection
 * and the command.
 */
package com.dalronor.tapkey.internal.open

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade

import kotlin.coroutines.coroutineContext

import com.dalronor.util.couroutine.jobIfAvailable

class OpenTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade
) : OpenTapkeyUseCase {
    override suspend fun execute(accessPoint: AccessPoint): Result<Unit> {
        // Pass the current job, if there is one, so that cancelling the calling coroutine shows up
        // in both facade calls.
        val cancellationToken = CancellationTokenFactory.create(coroutineContext.jobIfAvailable())

        // With no nearby device the method returns an Error at once and the facade is never
        // called.
        val deviceId = accessPoint.nearby.bluetoothDevice?.address
            ?: return Result.Error("no nearby bluetooth device available")

        return tapkeyFacade.executeCommandAsync(
            deviceId,
            { tlcpConnection ->
                return@executeCommandAsync tapkeyFacade.triggerLockAsync(tlcpConnection, cancellationToken)
            },
            cancellationToken
        )
    }
}
