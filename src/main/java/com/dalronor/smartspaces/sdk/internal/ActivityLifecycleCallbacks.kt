/*
 * Gives every Application.ActivityLifecycleCallbacks method an empty default body, so implementers
 * override only the events they need. Companion helpers register or unregister a batch of
 * callbacks on the application.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

interface ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // no-op by default
    }

    override fun onActivityStarted(activity: Activity) {
        // no-op by default
    }

    override fun onActivityResumed(activity: Activity) {
        // no-op by default
    }

    override fun onActivityPaused(activity: Activity) {
        // no-op by default
    }

    override fun onActivityStopped(activity: Activity) {
        // no-op by default
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op by default
    }

    override fun onActivityDestroyed(activity: Activity) {
        // no-op by default
    }

    companion object {
        /**
         * Each callback is registered separately on the Application taken from applicationContext,
         * so any Context works, and an empty call does nothing.
         */
        internal fun install(context: Context, vararg activityLifecycleCallbacks: ActivityLifecycleCallbacks) {
            activityLifecycleCallbacks.forEach { activityLifecycleCallback ->
                (context.applicationContext as Application).registerActivityLifecycleCallbacks(activityLifecycleCallback)
            }
        }

        /**
         * Pass the same instances that were given to install so the application can remove them.
         */
        internal fun uninstall(context: Context, vararg activityLifecycleCallbacks: ActivityLifecycleCallbacks) {
            activityLifecycleCallbacks.forEach { activityLifecycleCallback ->
                (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
            }
        }
    }
}
