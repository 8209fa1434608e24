/*
 * Abstracts three ways of logging in, password change, user fetch and auth-token handling; most
 * calls suspend and report failure through Result, while the expiry check and forced logout are
 * plain synchronous calls.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface UserRepository {
    suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit>
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit>
    suspend fun oAuthLogin(redirectedUri: String): Result<Unit>
    suspend fun externalTokenLogin(authenticationToken: String): Result<Unit>
    suspend fun getUser(): Result<User>
    fun isAuthTokenExpired(): Boolean
    fun forceLogout(reason: String)
    suspend fun refreshAuthToken(): RefreshAuthTokenResult
}
