package com.dalronor.tapkey.internal.facade

import ble.AdvertisingParser
import ble.BleLockCommunicator
import codec.HexCodec.toHex
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.tapkey.mobile.error.TkException
import com.tapkey.mobile.model.CommandResult
import concurrent.CancellationToken
import concurrent.Deferred
import concurrent.Promise
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import manager.CommandExecutionFacade
import manager.TapkeyNotificationManager
import manager.TapkeyUserManager
import no.nordicsemi.android.support.v18.scanner.ScanResult
import timber.log.Timber
import tlcp.TlcpConnection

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
        return try {
            commandExecutionFacade.triggerLockAsync(tlcpConnection, cancellationToken)
        } catch (exception: Exception) {
            Timber.e(exception)
            // hand back an already rejected promise instead of throwing
            Deferred<CommandResult>().apply {
                // Every synchronous failure is reported with this same TkException text whatever
                // the cause. The original exception only reaches the log.
                reject(TkException("AuthenticationErrorCodes.TokenRefreshFailed"))
            }.promise
        }
    }

    override suspend fun executeCommandAsync(
        bluetoothAddress: String,
        commandFunc: ((tlcpConnection: TlcpConnection) -> Promise<CommandResult>),
        cancellationToken: CancellationToken
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The continuation must be resumed exactly once. The success callback, the fail callback
        // and the catch for a synchronous throw are the only exits, and each resumes once.
        suspendCoroutine { cont ->
            try {
                bleLockCommunicator.executeCommand(bluetoothAddress, null, { commandFunc(it) }, cancellationToken)
                    .then { commandResult ->
                        if (commandResult.commandResultCode == CommandResult.CommandResultCode.Ok) {
                            cont.resume(Result.Success(Unit))
                        } else {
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
        // A missing scan record, missing bytes, a parser exception or null parsed data all end in
        // null, so null cannot tell a non-lock device from a parse failure.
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

    override suspend fun logInAsync(accessToken: String, cancellationToken: CancellationToken): Result<String> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            try {
                tapkeyUserManager.login(accessToken, cancellationToken)
                    .then { cont.resume(Result.Success(it)) }
                    .fail { cont.resume(Result.Error("could not login tapkey", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("could not login tapkey", e))
            }
        }
    }

    override fun getUsers(): List<TapkeyUser> {
        // Any failure reading users yields an empty list, so an empty result may mean either no
        // users or an error, which is logged.
        return try {
            tapkeyUserManager.users.map { user -> TapkeyUser(user) }
        } catch (e: Exception) {
            Timber.e(e)
            emptyList()
        }
    }

    override suspend fun logOutAsync(tapkeyUser: String, cancellationToken: CancellationToken): Result<Unit> = withContext(Dispatchers.IO) {
        suspendCoroutine { cont ->
            try {
                tapkeyUserManager.logout(tapkeyUser, cancellationToken)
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
                // The token is created here rather than passed in, so callers cannot cancel this
                // poll.
                tapkeyNotificationManager.pollTrustService(CancellationTokenFactory.create())
                    .then { cont.resume(Result.Success(Unit)) }
                    .fail { cont.resume(Result.Error("polling from Tapkey Trust Service failed", it)) }
                    .done()
            } catch (e: Exception) {
                cont.resume(Result.Error("polling from Tapkey Trust Service failed", e))
            }
        }
    }

    /**
     * Unlike the other operations this does not switch to Dispatchers.IO, so it runs on the
     * caller's thread.
     */
    override fun updateAccessToken(tapkeyUser: String, accessToken: String): Result<Unit> {
        return try {
            tapkeyUserManager.updateAccessToken(tapkeyUser, accessToken)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error("update tapkey accesstoken failed", e)
        }
    }
}
