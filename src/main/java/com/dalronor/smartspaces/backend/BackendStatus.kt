package com.dalronor.smartspaces.backend

/**
 * Where the backend stands with the signed-in user: NotLoggedIn, Initializing (token there, user
 * and settings not yet loaded) and Ready, or one of the failures with its message.
 */
sealed class BackendStatus {
    object NotLoggedIn : BackendStatus()
    object Initializing : BackendStatus()
    object Ready : BackendStatus()
    data class LoginFailed(val message: String) : BackendStatus()
    data class ForceLogout(val message: String) : BackendStatus()
    data class EncryptionFailed(val message: String) : BackendStatus()
}
