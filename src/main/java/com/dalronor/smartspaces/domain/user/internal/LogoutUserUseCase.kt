/*
 * Contract for logging the user out; it reports no result.
 */
package com.dalronor.smartspaces.domain.user.internal

interface LogoutUserUseCase {
    suspend fun execute()
}
