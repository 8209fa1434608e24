package com.dalronor.coroutine.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dalronor.coroutine.Cancelable

internal class CancelableLifecycleObserver : LifecycleObserver {
    private lateinit var cancelable: Cancelable

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // cancelable must be assigned before ON_DESTROY, or this throws
        // UninitializedPropertyAccessException.
        cancelable.cancel()
    }
}
