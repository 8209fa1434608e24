package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase

/**
 * Each activity start logs the user out when the auth token has expired.
 */
internal class RefreshAuthTokenLifecycleCallbacks(
    private val logoutIfAuthTokenIsExpiredUseCase: LogoutIfAuthTokenIsExpiredUseCase
) : ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        logoutIfAuthTokenIsExpiredUseCase.execute()
    }
}
