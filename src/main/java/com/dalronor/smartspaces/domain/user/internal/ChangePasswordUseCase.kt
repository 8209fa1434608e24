/*
 * Contract for changing a password, given the current one, returning a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface ChangePasswordUseCase {
    suspend fun execute(currentPassword: String, newPassword: String): Result<Unit>
}
