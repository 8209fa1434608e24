/*
 * Completes OAuth sign-in by passing the redirected URI to UserRepository, then registers the
 * mobile device, on the background dispatcher, following the same flow as the external-token
 * login.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OAuthLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase
) : OAuthLoginUseCase {
    override suspend fun execute(redirectedUri: String): Result<Unit> {
        return withContext(Dispatchers.background) {
            val result = userRepository.oAuthLogin(redirectedUri)
            // The login error is returned early; registration's Result is the final one only after
            // a successful login.
            if (result is Result.Error) {
                return@withContext result
            }
            registerMobileDeviceUseCase.execute()
        }
    }
}
