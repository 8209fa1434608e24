/*
 * Signs in with an external token through UserRepository and, only if that succeeds, registers the
 * mobile device, all on the background dispatcher.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExternalTokenLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase
) : ExternalTokenLoginUseCase {
    override suspend fun execute(authenticationToken: String): Result<Unit> {
        return withContext(Dispatchers.background) {
            val result = userRepository.externalTokenLogin(authenticationToken)
            // A failed login returns here, so device registration runs only after a successful
            // login.
            if (result is Result.Error) {
                return@withContext result
            }
            // Its Result becomes the overall result, so a login that succeeded can still be
            // reported as an error if registration fails.
            registerMobileDeviceUseCase.execute()
        }
    }
}
