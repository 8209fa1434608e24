package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Suspends until the first response that is no longer executing: SUCCESS gives its data, FAIL its
 * exception.
 */
internal suspend fun <T> ObservableData<Response<T, *>?>.asResult(cancellation: Cancellation): Result<T> {
    val response = asFlow(cancellation).filterNotNull().first { it.status != Response.Status.EXECUTING }
    return when (response.status) {
        Response.Status.FAIL -> response.exception?.let { Result.Error(it) } ?: Result.Error("Response failed")
        else -> Result.Success(response.data)
    }
}
