package com.dalronor.executioner

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object Executioner {

    /** Posts to the main looper, also when called from the main thread. */
    val UI: Executor by lazy {
        val handler = Handler(Looper.getMainLooper())
        Executor { handler.post(it) }
    }

    fun runOn(executor: Executor, block: () -> Unit) {
        executor.execute(block)
    }
}
