/*
 * Declares the Tapkey operations that the use cases rely on. Suspending calls return a Result,
 * while triggerLockAsync returns an SDK Promise. OpenTapkeyUseCaseImpl passes triggerLockAsync as
 * the command function to executeCommandAsync and gives both calls the same cancellation token.
 */
package com.dalronor.tapkey.internal.facade

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.tapkey.mobile.model.CommandResult

import com.dalronor.smartspaces.domain.Hex
import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.tlcp.TlcpConnection

import no.nordicsemi.android.support.v18.scanner.ScanResult

interface TapkeyFacade {

    suspend fun executeCommandAsync(
        bluetoothAddress: String,
        commandFunc: (TlcpConnection) -> Promise<CommandResult>,
        cancellationToken: CancellationToken
    ): Result<Unit>

    suspend fun logInAsync(
        accessToken: TapkeyAccessToken,
        cancellationToken: CancellationToken
    ): Result<String>

    /**
     * This returns a Promise instead of suspending, so it matches the commandFunc shape that
     * executeCommandAsync expects.
     */
    fun triggerLockAsync(
        tlcpConnection: TlcpConnection,
        cancellationToken: CancellationToken
    ): Promise<CommandResult>

    suspend fun logOutAsync(
        tapkeyUser: TapkeyUser,
        cancellationToken: CancellationToken
    ): Result<Unit>

    /**
     * GetLoggedInTapkeyUserUseCaseImpl treats a list with more than one entry as an error.
     */
    val users: List<TapkeyUser>

    fun getLockId(scanResult: ScanResult): Hex?

    fun updateAccessToken(tapkeyUser: TapkeyUser, accessToken: TapkeyAccessToken): Result<Unit>

    suspend fun pollTapkeyTrustService(): Result<Unit>
}
