/*
 * Turns an observable into a suspending call that waits for its first non-null value and then
 * removes the observer, on resume or on cancellation.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun <T> ObservableData<T>.take(cancellation: Cancellation) = suspendCancellableCoroutine<T> { continuation ->

    lateinit var observer: (T?) -> Unit
    // The lambda is assigned after its lateinit declaration so it can refer to itself when
    // removing its own registration.
    observer = {
        if (cancellation.isCancelled()) {
            this.removeObserver(observer)
            continuation.cancel()
        }
        if (it != null) {
            removeObserver(observer)
            continuation.resume(it)
        }
    }
    continuation.invokeOnCancellation { removeObserver(observer) }
    observe(observer)
}
