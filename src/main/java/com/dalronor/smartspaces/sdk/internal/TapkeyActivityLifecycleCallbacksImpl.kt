/*
 * On each activity start, checks in the background whether the user is Ready with the backend, is
 * not logged in to Tapkey, and has no pending Tapkey login work; only when all three hold does it
 * enqueue the Tapkey login worker. The pending-work check asks WorkManager for work by tag and
 * waits up to two seconds.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.tapkey.internal.EnqueueTapkeyWorker
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

internal class TapkeyActivityLifecycleCallbacksImpl(
    private val isTapkeyUserLoggedInUseCase: IsTapkeyUserLoggedInUseCase,
    private val userManager: Lazy<UserManager>,
    private val workManager: WorkManager,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(with(BackgroundDispatcher) { Dispatchers.background })
) : ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // Runs on the background scope because the WorkManager query below blocks on a future.
        coroutineScope.launch {
            if (requireTapkeyLogin()) {
                EnqueueTapkeyWorker.enqueueLoginTapkeyWorker(workManager)
            }
        }
    }

    private fun requireTapkeyLogin(): Boolean {
        val loggedInToBackend: Boolean =
            userManager.value.statusLiveData.value == UserManager.Status.Ready
        val isUserLoggedInTapkey: Boolean = isTapkeyUserLoggedInUseCase.execute()
        val hasTapkeyWork = hasWorkScheduled(workManager)
        return loggedInToBackend && !isUserLoggedInTapkey && hasTapkeyWork.not()
    }

    private fun hasWorkScheduled(workManager: WorkManager): Boolean {
        try {
            // Only the first WorkInfo for the tag is checked; no work at all gives a null state,
            // and finished or cancelled work also counts as not scheduled.
            return workManager.getWorkInfosByTag(LoginTapkeyWorker.CLASS_NAME)
                .get(2, TimeUnit.SECONDS)
                .firstOrNull()
                ?.state
                .let {
                    it == WorkInfo.State.BLOCKED ||
                        it == WorkInfo.State.ENQUEUED ||
                        it == WorkInfo.State.RUNNING
                }
        } catch (t: Exception) {
            // A timeout or failed query counts as no work scheduled, so login may still be
            // enqueued.
            return false
        }
    }
}
