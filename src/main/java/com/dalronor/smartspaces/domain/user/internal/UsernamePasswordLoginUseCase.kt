/*
 * Contract for signing in with a username and password, returning a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface UsernamePasswordLoginUseCase {
    suspend fun execute(username: String, password: String): Result<Unit>
}
