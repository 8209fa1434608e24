/*
 * Adapts RestApi suspend functions declared to return Result so that no answer throws into the
 * caller. The factory accepts a Call<Result<T>> return type and creates ResultCallAdapter with T's
 * type. The adapter wraps Retrofit's call in ResultCall, which reports every outcome as a
 * successful Retrofit Response holding a Result.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets a RestApi call be declared `suspend fun x(): Result<T>`: any answer, network failure
 * included, resumes the caller with a Result. An HTTP error becomes Result.Error holding the
 * BackendException of [ResponseErrorHandler].
 */
internal class ResultCallAdapterFactory(private val responseErrorHandler: ResponseErrorHandler) : CallAdapter.Factory() {

    // A suspend function reaches here as Call<Result<T>>.
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit ask the next factory, so Call<Payload<...>> methods and
        // other unparameterized types fall through to Retrofit's own handling.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        // Only Result<X> passes this check; for Result<Unit>, the data type handed on is Unit.
        if (getRawType(resultType) != Result::class.java || resultType !is ParameterizedType) return null
        // Any stands in for T; the real type travels as dataType.
        return ResultCallAdapter<Any>(getParameterUpperBound(0, resultType), responseErrorHandler)
    }
}

private class ResultCallAdapter<T : Any>(
    private val dataType: Type,
    private val responseErrorHandler: ResponseErrorHandler
) : CallAdapter<T, Call<Result<T>>> {

    /**
     * Retrofit uses this type to pick the converter for the body.
     */
    override fun responseType(): Type = dataType

    override fun adapt(call: Call<T>): Call<Result<T>> = ResultCall(call, dataType, responseErrorHandler)
}

private class ResultCall<T : Any>(
    private val delegate: Call<T>,
    private val dataType: Type,
    private val responseErrorHandler: ResponseErrorHandler
) : Call<Result<T>> {

    /**
     * Both callbacks report through onResponse with a successful Response, so the suspend caller
     * always resumes with a Result rather than an exception.
     */
    override fun enqueue(callback: Callback<Result<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback.onResponse(this@ResultCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Any Throwable the delegate reports becomes Result.Error.
                callback.onResponse(this@ResultCall, Response.success(Result.Error(t)))
            }
        })
    }

    /**
     * On the synchronous path only IOException becomes Result.Error; any other exception reaches
     * the caller.
     */
    override fun execute(): Response<Result<T>> = Response.success(
        try {
            toResult(delegate.execute())
        } catch (e: IOException) {
            Result.Error(e)
        }
    )

    // A 204 (or any bodiless success) is Unit for a Result<Unit> call and an error otherwise.
    @Suppress("UNCHECKED_CAST")
    private fun toResult(response: Response<T>): Result<T> {
        // Failure statuses are checked first, so an error body never ends up in a Success.
        if (!response.isSuccessful) return Result.Error(responseErrorHandler.toException(response))
        val body = response.body()
        return when {
            body != null -> Result.Success(body)
            // dataType is compared with Unit's class. For changePassword, an empty 200 gives
            // Success(Unit); for createBooking, the same answer is an error.
            dataType == Unit::class.java -> Result.Success(Unit as T)
            else -> Result.Error("HTTP ${response.code()} without a body")
        }
    }

    /**
     * Clones the delegate so that the copy can run again with the same type and error handler.
     */
    override fun clone(): Call<Result<T>> = ResultCall(delegate.clone(), dataType, responseErrorHandler)

    /**
     * These members pass straight to the delegate, so cancelling the outer call cancels the HTTP
     * request.
     */
    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
