package com.dalronor.util.provider

import android.os.Handler
import android.os.Looper

interface HandlerProvider {
    fun handler(looper: Looper): Handler

    /**
     * A handler on the main looper.
     */
    fun createHandler(): Handler = handler(Looper.getMainLooper())
}
