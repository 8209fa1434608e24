/*
 * Reverses the post-login setup by removing the lifecycle callbacks, logging out of Tapkey and
 * cancelling background work. All three callbacks are passed to uninstall, including the Tapkey
 * ones that login installs only for a debug app.
 */
package com.dalronor.smartspaces.sdk.internal.usermanager

import android.content.Context
import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import timber.log.Timber

internal class PostLogoutImpl(
    private val context: Context,
    private val logoutTapkeyUseCase: LogoutTapkeyUseCase,
    private val workManager: WorkManager,
    private val tapkeyActivityLifecycleCallbacks: TapkeyActivityLifecycleCallbacksImpl,
    private val refreshAuthTokenLifecycleCallbacks: RefreshAuthTokenLifecycleCallbacks,
    private val blueIdActivityLifecycleCallbacks: BlueIdActivityLifecycleCallbacks
) : PostLogout {

    override suspend fun doAfterLogout() {
        ActivityLifecycleCallbacks.uninstall(
            context,
            tapkeyActivityLifecycleCallbacks,
            refreshAuthTokenLifecycleCallbacks,
            blueIdActivityLifecycleCallbacks
        )
        // A failed result from the Tapkey logout is only logged, so it does not stop the work
        // cancellation below.
        logoutTapkeyUseCase.execute().onError { Timber.e(it) }

        Timber.d("cancel all work")
        // Only work tagged DalronorSdkWorker is cancelled.
        workManager.cancelAllWorkByTag("DalronorSdkWorker")
    }
}
