package com.dalronor.smartworkspace.app.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Main-thread handlers whose pending messages are dropped when their owner is destroyed.
 */
class LifecycleHandlerFactory {

    fun create(owner: LifecycleOwner): Handler = Handler(Looper.getMainLooper()).also { handler ->
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = handler.removeCallbacksAndMessages(null)
        })
    }
}
