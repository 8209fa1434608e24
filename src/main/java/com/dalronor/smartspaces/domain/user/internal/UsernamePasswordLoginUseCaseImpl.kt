/*
 * Logs a user in with username and password on a background dispatcher. If the repository returns
 * Result.Error, that error is returned; otherwise the mobile device is registered and its result
 * is returned.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UsernamePasswordLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase
) : UsernamePasswordLoginUseCase {

    override suspend fun execute(
        username: String,
        password: String
    ): Result<Unit> = withContext(BackgroundDispatcher.getBackground(Dispatchers)) {
        // Every result that is not Result.Error, success included, leads on to device
        // registration.
        when (val result = userRepository.usernamePasswordLogin(username, password)) {
            is Result.Error -> result
            else -> registerMobileDeviceUseCase.execute()
        }
    }
}
