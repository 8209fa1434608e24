package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.model.User

/**
 * Signs the user in and out and tells where the session stands.
 */
interface UserManager {

    val statusLiveData: LiveData<Status>

    val userLiveData: LiveData<Response<User, Void?>>

    suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit>

    /**
     * Logs in with the redirect URI the OAuth authorize page ended on.
     */
    suspend fun oAuthLogin(redirectUri: String): Result<Unit>

    suspend fun externalTokenLogin(authenticationToken: String): Result<Unit>

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>

    fun logout()

    sealed class Status {
        object Initializing : Status()
        object Ready : Status()
        class LoggingOut(val reason: Reason, val message: String?) : Status()
        class NotLoggedIn(val reason: Reason, val message: String?) : Status()

        /**
         * Why the user is not (or no longer) logged in.
         */
        enum class Reason { NotLoggedIn, Logout, LoginFailed, ForceLogout, EncryptionFailed }
    }
}
