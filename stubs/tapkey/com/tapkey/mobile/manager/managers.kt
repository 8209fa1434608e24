// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): the managers of users, lock commands and
// the trust service. Logged-in users and their access tokens are kept in private preferences.
package com.tapkey.mobile.manager

import android.content.SharedPreferences
import android.util.Log
import com.tapkey.mobile.auth.TokenRefreshHandler
import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Deferred
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.error.TkException
import com.tapkey.mobile.model.CommandResult
import com.tapkey.mobile.tlcp.TlcpConnection
import com.tapkey.mobile.utils.Logger
import java.security.MessageDigest

private fun <T> promise(block: () -> T): Promise<T> = Deferred<T>().apply {
    try {
        resolve(block())
    } catch (e: TkException) {
        reject(e)
    }
}.promise

class UserManager internal constructor(private val store: SharedPreferences, private val logger: Logger) {

    val users: List<String>
        get() = store.all.keys.sorted()

    /** Accepts a token of JWT characters and keeps its user; the user id follows from the token. */
    @Suppress("UNUSED_PARAMETER")
    fun login(accessToken: String, cancellationToken: CancellationToken): Promise<String> = promise {
        val userId = "tk-" + MessageDigest.getInstance("SHA-256").digest(accessed(accessToken).toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }
        store.edit().putString(userId, accessToken).commit()
        userId
    }

    @Suppress("UNUSED_PARAMETER")
    fun logout(userId: String, cancellationToken: CancellationToken): Promise<Unit> = promise {
        known(userId)
        store.edit().remove(userId).commit()
        Unit
    }

    fun updateAccessToken(userId: String, accessToken: String) {
        known(userId)
        store.edit().putString(userId, accessed(accessToken)).commit()
    }

    private fun known(userId: String) {
        if (!store.contains(userId)) throw TkException("unknown user $userId")
    }

    private fun accessed(accessToken: String) = accessToken.also {
        if (!it.matches(Regex("[A-Za-z0-9._-]+"))) {
            logger.println(Log.ERROR, "Tapkey", "access token refused", null)
            throw TkException("AuthenticationErrorCodes.InvalidToken")
        }
    }
}

class CommandExecutionFacade internal constructor(private val userManager: UserManager) {
    /**
     * Sends the open command, naming the lock's physical lock id, for a logged-in user only: without
     * a user there is no key, and the promise is rejected. The lock's answer byte is the result code's ordinal.
     */
    @Suppress("UNUSED_PARAMETER")
    fun triggerLockAsync(tlcpConnection: TlcpConnection, cancellationToken: CancellationToken): Promise<CommandResult> {
        val result = Deferred<CommandResult>()
        if (userManager.users.isEmpty()) return result.apply { reject(TkException("no user logged in")) }.promise
        tlcpConnection.send(byteArrayOf(TlcpConnection.TRIGGER_LOCK) + tlcpConnection.physicalLockId)
            .then { answer ->
                val code = CommandResult.CommandResultCode.entries.getOrNull(answer.firstOrNull()?.toInt() ?: -1)
                result.resolve(CommandResult(code ?: CommandResult.CommandResultCode.TechnicalError))
            }
            .fail { result.reject(it) }
        return result.promise
    }
}

/**
 * Polls the trust service for the logged-in users' keys. Each poll renews the users' sessions with a
 * token from the app's [TokenRefreshHandler]; when it has none, the handler is told so.
 */
class NotificationManager internal constructor(
    private val userManager: UserManager,
    private val tokenRefreshHandler: TokenRefreshHandler
) {
    fun pollTrustService(cancellationToken: CancellationToken): Promise<Unit> = promise {
        val users = userManager.users.ifEmpty { throw TkException("no user logged in") }
        users.forEach { userId ->
            tokenRefreshHandler.refreshAuthenticationAsync(userId, cancellationToken)
                .then { token -> token?.let { userManager.updateAccessToken(userId, it) } }
                .fail { tokenRefreshHandler.onRefreshFailed(userId) }
        }
    }
}
