/*
 * Sets up background behaviour once a user has logged in, by installing activity lifecycle
 * callbacks and enqueueing WorkManager jobs. The refresh-token and BlueID callbacks are always
 * installed, together with the periodic BlueID sync and auth token refresh work. The Tapkey
 * callbacks, the Tapkey login worker and the Tapkey trusted-service poll are added only for a
 * debug app. BlueID callbacks are initialised directly after installation.
 */
package com.dalronor.smartspaces.sdk.internal.usermanager

import android.content.Context
import androidx.work.WorkManager
import com.dalronor.blueid.SyncBlueIdWorker
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import com.dalronor.tapkey.internal.EnqueueTapkeyWorker
import com.dalronor.tapkey.internal.PollTapkeyTrustedServiceWorker
import com.dalronor.util.worker.enqueueUniquePeriodicWork

internal class PostLoginImpl(
    private val workManager: WorkManager,
    private val context: Context,
    private val tapkeyActivityLifecycleCallbacks: TapkeyActivityLifecycleCallbacksImpl,
    private val refreshAuthTokenLifecycleCallbacks: RefreshAuthTokenLifecycleCallbacks,
    private val blueIDActivityLifecycleCallbacks: BlueIdActivityLifecycleCallbacks
) : PostLogin {

    override suspend fun doAfterLogin(isDebugApp: Boolean) {
        // Kept mutable so the debug branch can append the Tapkey callbacks before the single
        // install call below.
        val lifecycleCallbacks = mutableListOf<ActivityLifecycleCallbacks>(
            refreshAuthTokenLifecycleCallbacks,
            blueIDActivityLifecycleCallbacks
        )
        // The isDebugApp flag gates all Tapkey setup: its lifecycle callbacks, the one-off login
        // worker and the periodic trusted-service poll.
        if (isDebugApp) {
            lifecycleCallbacks.add(tapkeyActivityLifecycleCallbacks)
            EnqueueTapkeyWorker.enqueueLoginTapkeyWorker(workManager)
            workManager.enqueueUniquePeriodicWork(PollTapkeyTrustedServiceWorker.periodicWorkParameter())
        }
        // Installed in one call after the list is complete, so the Tapkey callbacks are registered
        // only when they were added above.
        ActivityLifecycleCallbacks.install(context, *lifecycleCallbacks.toTypedArray())
        // A login inside an activity that has already started (the username login) sees no start.
        blueIDActivityLifecycleCallbacks.initialize()
        workManager.enqueueUniquePeriodicWork(SyncBlueIdWorker.periodicWorkParameter)
        RefreshAuthTokenWorker.enqueueUniquePeriodicWork(workManager)
    }
}
