/*
 * Changes a password by passing both passwords to UserRepository, moving the repository call onto
 * the background dispatcher.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangePasswordUseCaseImpl(
    private val userRepository: UserRepository
) : ChangePasswordUseCase {
    override suspend fun execute(currentPassword: String, newPassword: String): Result<Unit> {
        return withContext(Dispatchers.background) {
            // The repository's Result is returned unchanged, errors included.
            userRepository.changePassword(currentPassword, newPassword)
        }
    }
}
