package com.dalronor.response.observabledata

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response

/**
 * Registers the returned observer at once, so it receives updates from this call on.
 */
fun <T, P> ObservableData<Response<T, P>>.observeResult(cancellation: Cancellation? = null) =
    RxObservableObserver(cancellation, this).also {
        observe(it)
    }
