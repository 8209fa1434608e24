package com.dalronor.smartspaces.backend.transport

import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.response.Response
import okhttp3.Request

/**
 * One observable answer per request (method and URL), so every caller of the same REST call, and
 * every refresh of it, shares the same data. It lives as long as the Koin graph that holds it.
 */
internal class CallsCache private constructor() {

    private val entries = HashMap<String, MutableObservableData<Response<Any?, Void>?>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrCreate(request: Request): MutableObservableData<Response<T?, Void>?> = synchronized(entries) {
        entries.getOrPut("${request.method} ${request.url}") { MutableObservableData() }
            as MutableObservableData<Response<T?, Void>?>
    }

    companion object {

        /**
         * Calls are told apart by their request alone; running them, handling their errors and
         * stopping on cancellation is ObservableRetrofitCallFactory's part, so the arguments are
         * not needed here.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(restApi: RestApi, cancellation: Cancellation, responseErrorHandler: ResponseErrorHandler): CallsCache =
            CallsCache()
    }
}
