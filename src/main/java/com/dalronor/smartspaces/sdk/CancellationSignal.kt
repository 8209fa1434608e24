/*
 * Lets a caller cancel a running operation by passing an exception to every registered listener,
 * keeping the listener list behind a lock.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.smartspaces.exception.CanceledException
import timber.log.Timber

/**
 * A cancellation signal to cancel a running operation.
 */
class CancellationSignal {

    private val listeners: MutableList<(Exception) -> Unit> = mutableListOf()

    /** Cancels a running operation. */
    fun cancel(exception: Exception = CanceledException()) {
        Timber.d(exception, "CancellationSignal.cancel() invoked")
        synchronized(listeners) {
            // The snapshot is taken under the lock, so listeners run without holding it and can
            // add or remove listeners safely.
            listeners.toList()
        }.forEach { it.invoke(exception) }
    }

    internal fun addListener(listener: (Exception) -> Unit) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    internal fun removeListener(listener: (Exception) -> Unit) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
