/*
 * Ties a Cancelable to a lifecycle: once this is added as an observer, the destroy event cancels
 * the Cancelable.
 */
package com.dalronor.coroutine.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dalronor.coroutine.Cancelable

internal class CancelableLifecycleObserver(private val cancelable: Cancelable) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelable.cancel()
    }
}
