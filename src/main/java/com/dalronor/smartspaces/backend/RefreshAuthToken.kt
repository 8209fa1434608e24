package com.dalronor.smartspaces.backend

import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult

/**
 * Renewal of the stored auth token.
 */
interface RefreshAuthToken {

    suspend fun refresh(): RefreshAuthTokenResult

    fun forceLogout(message: String)

    /**
     * False when no token is stored.
     */
    fun isTokenExpired(): Boolean
}
