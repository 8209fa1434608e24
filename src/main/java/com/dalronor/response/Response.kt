package com.dalronor.response

data class Response<TYPE, PROGRESS>(val status: Response.Status, val data: TYPE, val progress: PROGRESS, val exception: Throwable?) {

    companion object {
        /**
         * Both values default to null, so an executing response may carry neither progress nor
         * data.
         */
        fun <T, P> executing(progress: P? = null, data: T? = null): Response<T?, P?> {
            return Response(Status.EXECUTING, data, progress, null)
        }

        fun <T, P> fail(throwable: Throwable): Response<T?, P?> {
            return Response(Status.FAIL, null, null, throwable)
        }

        fun <T, P> success(data: T): Response<T, P?> {
            return Response(Status.SUCCESS, data, null, null)
        }
    }

    enum class Status { EXECUTING, SUCCESS, FAIL }

}

/**
 * The mapper runs whatever the status, so on FAIL it receives the null data.
 */
infix fun <I, O, P> Response<I, P>?.map(mapper: (I) -> O): Response<O, P>? {
    return when (this) {
        null -> null
        else -> Response(status, mapper(data), progress, exception)
    }
}
