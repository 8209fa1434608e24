package com.dalronor.smartspaces.backend.transport

import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.map
import payload.Payload
import retrofit2.Call
import retrofit2.Callback

/**
 * Runs REST calls and publishes their answers as observable Responses: EXECUTING (with the data
 * of the previous answer) while the call runs, then SUCCESS with the body or FAIL with the network
 * error or the BackendException of [ResponseErrorHandler]. Nothing is published after the
 * cancellation is cancelled.
 */
internal class ObservableRetrofitCallFactory(
    private val callsCache: CallsCache,
    private val responseErrorHandler: ResponseErrorHandler,
    private val cancellation: Cancellation
) {

    /**
     * Runs the call and returns the data of its request, shared with every other run of the same
     * request.
     */
    fun <T> enqueueCall(call: Call<Payload<T>>): ObservableData<Response<Payload<T>?, Void>?> {
        val data = callsCache.getOrCreate<Payload<T>>(call.request())
        execute(call, data)
        return data
    }

    /**
     * Runs the call again; its answer reaches everyone observing the request's data.
     */
    fun <T> refresh(call: Call<Payload<T>>) {
        execute(call, callsCache.getOrCreate<Payload<T>>(call.request()))
    }

    private fun <T> execute(call: Call<T>, data: MutableObservableData<Response<T?, Void>?>) {
        if (cancellation.isCancelled()) return
        data.value = Response.executing(data = data.value?.data)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
                if (cancellation.isCancelled()) return
                data.value = if (response.isSuccessful) {
                    Response.success(response.body())
                } else {
                    Response.fail(responseErrorHandler.toException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (cancellation.isCancelled()) return
                data.value = Response.fail(t)
            }
        })
    }
}

/**
 * The primary data of each JSON:API document: the list of resources.
 */
internal fun <T> ObservableData<Response<Payload<List<T>>?, Void>?>.unpackJsonApi(): ObservableData<Response<List<T>, Void>?> =
    Transformations.map(this) { response -> response.map { it?.data } }
