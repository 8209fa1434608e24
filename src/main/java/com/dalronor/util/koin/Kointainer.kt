/*
 * Holds one process-wide Koin application: init installs it and notifies registered listeners with
 * its Koin, the koin property reads it, and close shuts it down.
 */
package com.dalronor.util.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication

object Kointainer {
    private var koinApplication: KoinApplication? = null
    /**
     * Throws until init runs, and again after close.
     */
    val koin: Koin get() = koinApplication?.koin ?: throw IllegalStateException("SmartspacesKoinInstance has not been initialised")

    private val listeners = ArrayList<Listener>()

    fun init(koinApplication: KoinApplication) {
        this.koinApplication = koinApplication
        for (listener in listeners) {
            listener.onKoinChanged(koin)
        }
    }

    fun close() {
        koinApplication?.koin?.close()
        koinApplication = null
    }

    interface Listener {
        fun onKoinChanged(koin: Koin)
    }
}
