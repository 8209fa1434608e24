/*
 * Adapts the Tapkey mobile SDK's promise-based managers to the app's coroutine and Result style.
 * Each suspend method switches to the IO dispatcher, starts one SDK call, and suspends until that
 * promise's then or fail callback resumes the continuation with Success or Error. An exception
 * thrown before a promise exists is caught and also becomes an Error. The non-suspend members
 * catch exceptions instead and fall back to a rejected promise, null, an empty list or an Error.
 * triggerLockAsync has the same connection-to-promise shape that executeCommandAsync expects for
 * its commandFunc.
 */
package com.dalronor.tapkey.internal.facade

import com.tapkey.mobile.ble.AdvertisingParser
import com.tapkey.mobile.ble.BleLockCommunicator
import com.tapkey.mobile.codec.HexCodec.toHex
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.tapkey.mobile.error.TkException
import com.tapkey.mobile.model.CommandResult
import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Deferred
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.manager.CommandExecutionFacade
import com.tapkey.mobile.manager.NotificationManager as TapkeyNotificationManager
import com.tapkey.mobile.manager.UserManager as TapkeyUserManager
import com.tapkey.mobile.tlcp.TlcpConnection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import no.nordicsemi.android.support.v18.scanner.ScanResult
import timber.log.Timber

/**
 * Holds no state of its own; every member forwards to one of the five injected SDK objects.
 */
internal class TapkeyFacadeImpl(
    private val bleLockCommunicator: BleLockCommunicator,
    private val tapkeyUserManager: TapkeyUserManager,
    private val commandExecutionFacade: CommandExecutionFacade,
    private val tapkeyBleAdvertisingParser: AdvertisingParser,
    private val tapkeyNotificationManager: TapkeyNotificationManager
): TapkeyFacade {

    override fun triggerLockAsync(
        tlcpConnection: TlcpConnection,
        cancellationToken: CancellationToken
    ): Promise<CommandResult> {
        // A synchronous Exception from the SDK is logged and never reaches the caller.
        return try {
            commandExecutionFacade.triggerLockAsync(tlcpConnection, cancellationToken)
        } catch (exception: Exception) {
            Timber.e(exception)
            // hand back an already rejected promise instead of throwing
            Deferred<CommandResult>().apply {
                // The rejection message is the same fixed text whatever was caught; the original
                // exception survives only in the log.
                reject(TkException("AuthenticationErrorCodes.TokenRefreshFailed"))
            }.promise
        }
    }

    override suspend fun executeCommandAsync(
        bluetoothAddress: String,
        commandFunc: ((tlcpConnection: TlcpConnection) -> Promise<CommandResult>),
        cancellationToken: CancellationToken
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The continuation is resumed from a then or fail callback, or from the catch if
        // executeCommand throws before returning a promise.
        suspendCoroutine { cont ->
            try {
                // The lambda passes whatever TlcpConnection the communicator supplies for
                // bluetoothAddress straight to commandFunc, and the chain waits on the promise it
                // returns.
                bleLockCommunicator.executeCommand(bluetoothAddress, null, { commandFunc(it) }, cancellationToken)
                    .then { commandResult ->
                        if (commandResult.commandResultCode == CommandResult.CommandResultCode.Ok) {
                            cont.resume(Result.Success(Unit))
                        } else {
                            // The failing code is put into the message, giving
                            // "executeCommandAsync failed (commandResultCode = <code>)".
                            cont.resume(Result.Error("executeCommandAsync failed (commandResultCode = ${commandResult.commandResultCode})"))
                        }
                    }
                    .fail { cont.resume(Result.Error("executeCommandAsync failed", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("executeCommandAsync failed", e))
            }
        }
    }

    override fun getLockId(scanResult: ScanResult): Hex? {
        // There are three ways to get null here. The scan record or its bytes may be missing, the
        // parser may throw (the exception is logged), or the parser may return null. In every
        // other case the lockId bytes are hex-encoded.
        val tapkeyLockId = scanResult.scanRecord?.bytes?.let { scanRecordBytes ->
            val tapkeyAdvertisingData = try {
                tapkeyBleAdvertisingParser.parse(scanRecordBytes)
            } catch (e:Exception) {
                Timber.e(e)
                null
            }
            tapkeyAdvertisingData?.let { toHex(it.lockId) }
        } ?: return null

        return Hex(tapkeyLockId)
    }

    override suspend fun logInAsync(accessToken: TapkeyAccessToken, cancellationToken: CancellationToken): Result<String> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            try {
                // The String the login promise resolves with is passed through unchanged as the
                // Success value.
                tapkeyUserManager.login(accessToken.value, cancellationToken)
                    .then { cont.resume(Result.Success(it)) }
                    .fail { cont.resume(Result.Error("could not login tapkey", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("could not login tapkey", e))
            }
        }
    }

    override val users: List<TapkeyUser> get() {
        return try {
            // The SDK's list is read again and rewrapped on every access. An empty result can mean
            // either that there are no users or that the read failed and was logged.
            tapkeyUserManager.users.map { user -> TapkeyUser(user) }
        } catch (e: Exception) {
            Timber.e(e)
            emptyList()
        }
    }

    override suspend fun logOutAsync(tapkeyUser: TapkeyUser, cancellationToken: CancellationToken): Result<Unit> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            try {
                tapkeyUserManager.logout(tapkeyUser.id, cancellationToken)
                    .then { cont.resume(Result.Success(Unit)) }
                    .fail { cont.resume(Result.Error("logout tapkey failed", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("logout tapkey failed", e))
            }
        }
    }

    override suspend fun pollTapkeyTrustService(): Result<Unit> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            try {
                // Unlike the other suspend methods, this one takes no token from the caller and
                // gets a new one from CancellationTokenFactory.create() on each call.
                tapkeyNotificationManager.pollTrustService(CancellationTokenFactory.create())
                    .then { cont.resume(Result.Success(Unit)) }
                    .fail { cont.resume(Result.Error("polling from Tapkey Trust Service failed", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("polling from Tapkey Trust Service failed", e))
            }
        }
    }

    override fun updateAccessToken(tapkeyUser: TapkeyUser, accessToken: TapkeyAccessToken): Result<Unit> {
        // Runs synchronously on the calling thread with no dispatcher switch, and any Exception is
        // returned as an Error.
        return try {
            tapkeyUserManager.updateAccessToken(tapkeyUser.id, accessToken.value)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error("update tapkey accesstoken failed", e)
        }
    }
}
