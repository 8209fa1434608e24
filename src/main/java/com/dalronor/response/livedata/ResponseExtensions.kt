/*
 * Maps LiveData streams of Response objects: one rewrites the data while keeping status, progress
 * and exception, and the other exposes data only while the status is success.
 */
package com.dalronor.response.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.dalronor.response.Response

@Suppress("UNCHECKED_CAST")
fun <I : Any, O : Any, P> (LiveData<Response<I, P>>).map(mapper: (I) -> O?): LiveData<Response<O, P>> {
    return this.map { response: Response<I, P>? ->
        response?.let {
            Response(it.status, mapper(it.data), it.progress, it.exception)
        }
    } as LiveData<Response<O, P>>
}

fun <T : Any, P> (LiveData<Response<T, P>>).onSuccessNullable(): LiveData<T?> {
    // Any other status, or a null response, emits null.
    return this.map { it: Response<T, P>? ->
        if (it?.status == Response.Status.SUCCESS) it.data else null
    }
}
