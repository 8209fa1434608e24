package com.dalronor.smartspaces.domain.authorization.internal

import com.dalronor.smartspaces.backend.model.AuthToken

/**
 * The stored auth token.
 */
internal interface AuthTokenRepository {

    fun hasToken(): Boolean

    /**
     * Suspends until a token is stored.
     */
    suspend fun waitForAuthToken(): AuthToken

    fun setAuthToken(authToken: AuthToken)
}
