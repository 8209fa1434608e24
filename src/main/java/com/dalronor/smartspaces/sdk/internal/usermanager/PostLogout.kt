package com.dalronor.smartspaces.sdk.internal.usermanager

/**
 * Counterpart of PostLogin, run once the user has logged out.
 */
interface PostLogout {

    /**
     * Do some things after user logged out
     */
    suspend fun doAfterLogout()
}
