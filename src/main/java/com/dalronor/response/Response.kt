/*
 * Bundles a status with data, progress and an optional throwable to report work in progress,
 * success or failure. The companion factories build one response per status, and map rewrites only
 * the data, carrying status, progress and exception across.
 */
package com.dalronor.response

data class Response<out TYPE, out PROGRESS>(val status: Response.Status, val data: TYPE, val progress: PROGRESS, val exception: Throwable?) {

    // Data and progress are left null where a status has none, whatever the declared types.
    @Suppress("UNCHECKED_CAST")
    companion object {
        fun <T, P> executing(progress: P? = null, data: T? = null): Response<T, P> {
            return Response(Status.EXECUTING, data as T, progress as P, null)
        }

        fun <T, P> fail(throwable: Throwable?): Response<T, P> {
            return Response(Status.FAIL, null as T, null as P, throwable)
        }

        fun <T, P> success(data: T?): Response<T, P> {
            return Response(Status.SUCCESS, data as T, null as P, null)
        }
    }

    enum class Status { EXECUTING, SUCCESS, FAIL }

}

@Suppress("UNCHECKED_CAST")
infix fun <I, O, P> Response<I, P>?.map(mapper: (I) -> O?): Response<O, P>? {
    return when (this) {
        // A null response yields null without calling the mapper.
        null -> null
        else -> Response(status, mapper(data) as O, progress, exception)
    }
}
