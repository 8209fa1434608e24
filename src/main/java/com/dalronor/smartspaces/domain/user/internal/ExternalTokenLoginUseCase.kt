/*
 * Contract for signing in with an externally issued authentication token, returning a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface ExternalTokenLoginUseCase {
    suspend fun execute(authenticationToken: String): Result<Unit>
}
