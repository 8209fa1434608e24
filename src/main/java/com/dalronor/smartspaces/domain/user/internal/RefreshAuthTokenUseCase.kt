/*
 * Hands token refresh straight to UserRepository on the caller's dispatcher, with no extra
 * handling.
 */
package com.dalronor.smartspaces.domain.user.internal

class RefreshAuthTokenUseCase(
    private val userRepository: UserRepository
) {
    suspend fun execute(): RefreshAuthTokenResult {
        return userRepository.refreshAuthToken()
    }
}
