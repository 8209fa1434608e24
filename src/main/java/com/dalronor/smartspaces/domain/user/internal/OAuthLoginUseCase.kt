/*
 * Contract for completing an OAuth sign-in from the redirected URI, returning a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface OAuthLoginUseCase {
    suspend fun execute(redirectedUri: String): Result<Unit>
}
