/*
 * Checks synchronously whether the auth token has expired and, if so, has UserRepository force a
 * logout with a fixed reason.
 */
package com.dalronor.smartspaces.domain.user.internal

import timber.log.Timber

class LogoutIfAuthTokenIsExpiredUseCase(
    private val userRepository: UserRepository
) {
    fun execute() {
        val isAuthTokenExpired = userRepository.isAuthTokenExpired()
        Timber.d("isAuthTokenExpired: $isAuthTokenExpired")
        if (isAuthTokenExpired) {
            userRepository.forceLogout(reason = "AuthToken is expired")
        }
    }
}
