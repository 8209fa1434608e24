/*
 * Makes sure BlueId gets initialized whenever an activity starts. onActivityStarted calls
 * initialize, which launches a coroutine that checks the initialized state and runs initialization
 * only if it is still missing. A mutex puts the check and the initialization in one critical
 * section so that overlapping starts cannot both initialize. The other overrides only defer to the
 * empty defaults.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import android.os.Bundle
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The scope defaults to the background dispatcher and can be injected, which lets callers control
 * where the work runs.
 */
internal class BlueIdActivityLifecycleCallbacks(
    private val isBlueIdInitializedUseCase: IsBlueIdInitializedUseCase,
    private val initializeBlueIdUseCase: InitializeBlueIdUseCase,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.background),
) : ActivityLifecycleCallbacks {

    /**
     * Held across both the check and the initialization, so launched coroutines run them one at a
     * time.
     */
    private val mutex = Mutex()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        super.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        initialize()
    }

    /**
     * Returns at once without waiting for the work. For example, if two activities start back to
     * back, the second coroutine waits for the lock, then sees that BlueId is initialized and
     * skips the call, provided the first initialization succeeded.
     */
    fun initialize() {
        coroutineScope.launch {
            mutex.withLock {
                if (!isBlueIdInitializedUseCase.execute()) {
                    initializeBlueIdUseCase.execute()
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
    }
}
