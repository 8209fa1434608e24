/*
 * Starts one background thread at load and lazily builds a Handler posting to its looper.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import android.os.Handler
import android.os.HandlerThread

object TapHandler {
    internal val handlerThread: HandlerThread = HandlerThread("tap-manager", 1).apply { start() }

    val handler: Handler by lazy {
        Handler(handlerThread.looper)
    }
}
