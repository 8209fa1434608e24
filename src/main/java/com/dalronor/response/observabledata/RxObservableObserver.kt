/*
 * Registers an observer on an ObservableData of Response values and lets callers chain per-status
 * callbacks onto it.
 */
package com.dalronor.response.observabledata

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response

fun <T, P> ObservableData<Response<T, P>>.observeResult(cancellation: Cancellation? = null) =
    RxObservableObserver(cancellation, this).also {
        observe(it)
    }

/**
 * Hands each response to the callback for its status. A callback set after a response arrived
 * still gets the latest response of its status. The observer leaves source when cancellation is
 * cancelled.
 */
class RxObservableObserver<T, P>(
    cancellation: Cancellation?,
    private val source: ObservableData<Response<T, P>>
) : (Response<T, P>?) -> Unit {
    /**
     * Last response seen, replayed when a callback is set later; null before the first emission.
     */
    private var latest: Response<T, P>? = null
    private var onSuccess: ((T) -> Unit)? = null
    private var onFail: ((Throwable?) -> Unit)? = null
    private var onExecuting: ((P) -> Unit)? = null

    init {
        // Without a cancellation the observer stays registered on source.
        cancellation?.onCancel { source.removeObserver(this) }
    }

    fun onSuccess(callback: (T) -> Unit) = apply {
        onSuccess = callback
        dispatch(latest, Response.Status.SUCCESS)
    }

    fun onFail(callback: (Throwable?) -> Unit) = apply {
        onFail = callback
        dispatch(latest, Response.Status.FAIL)
    }

    fun onExecuting(callback: (P) -> Unit) = apply {
        onExecuting = callback
        dispatch(latest, Response.Status.EXECUTING)
    }

    override fun invoke(response: Response<T, P>?) {
        // Stored even when null, which clears any replay for callbacks set afterwards.
        latest = response
        response?.let { dispatch(it, it.status) }
    }

    private fun dispatch(response: Response<T, P>?, status: Response.Status) {
        // Only a matching status calls its callback; for example, setting onFail while latest is
        // SUCCESS does nothing.
        if (response?.status != status) return
        when (status) {
            // If no callback is set for a status, the response is dropped.
            Response.Status.SUCCESS -> onSuccess?.invoke(response.data)
            Response.Status.FAIL -> onFail?.invoke(response.exception)
            Response.Status.EXECUTING -> onExecuting?.invoke(response.progress)
        }
    }
}
