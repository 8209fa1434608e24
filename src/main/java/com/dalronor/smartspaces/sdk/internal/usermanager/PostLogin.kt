package com.dalronor.smartspaces.sdk.internal.usermanager

/**
 * Counterpart of PostLogout; sets up login-scoped callbacks and background work.
 */
interface PostLogin {

    /**
     * Do some things after user logged in
     */
    suspend fun doAfterLogin(isDebugApp: Boolean)
}
