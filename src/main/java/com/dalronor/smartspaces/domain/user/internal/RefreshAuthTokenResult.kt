/*
 * Outcomes of an auth-token refresh, nested so callers can match a single case or a whole Failure
 * or CouldNotRefresh branch.
 */
package com.dalronor.smartspaces.domain.user.internal

sealed class RefreshAuthTokenResult {
    object Success : RefreshAuthTokenResult()

    sealed class Failure : RefreshAuthTokenResult() {
        object AuthTokenNotAvailable : Failure()
        sealed class CouldNotRefresh : Failure() {
            object ForceLogout : CouldNotRefresh()
            object AuthTokenNotYetExpired : CouldNotRefresh()
        }
    }
}
