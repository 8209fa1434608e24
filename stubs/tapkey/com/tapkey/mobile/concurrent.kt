// Stand-in for the Tapkey Mobile SDK, a vendor library no registry serves: its promises and
// cancellation tokens, with only the members the app calls.
package com.tapkey.mobile.concurrent

import com.tapkey.mobile.utils.Func

/** A result that arrives later: then/fail callbacks run once it is settled, at once if it already is. */
open class Promise<out T> internal constructor() {
    private var settled: Result<@UnsafeVariance T>? = null
    private val callbacks = mutableListOf<(Result<@UnsafeVariance T>) -> Unit>()

    internal fun settle(result: Result<@UnsafeVariance T>) {
        val waiting = synchronized(this) {
            if (settled != null) return
            settled = result
            callbacks.toList().also { callbacks.clear() }
        }
        waiting.forEach { it(result) }
    }

    private fun listen(callback: (Result<T>) -> Unit): Promise<T> {
        val result = synchronized(this) { settled ?: null.also { callbacks += callback } }
        result?.let(callback)
        return this
    }

    fun then(callback: (T) -> Unit): Promise<T> = listen { it.onSuccess(callback) }

    fun fail(callback: (Throwable) -> Unit): Promise<T> = listen { it.onFailure(callback) }

    /** Ends a chain; a failure nobody handled is dropped. */
    fun done() = Unit
}

/** The side that settles a [Promise]. */
open class Deferred<T> {
    val promise = Promise<T>()

    fun resolve(value: T) = promise.settle(Result.success(value))

    fun reject(throwable: Throwable) = promise.settle(Result.failure(throwable))
}

class PromiseSource<T> : Deferred<T>() {
    fun setException(exception: Exception) = reject(exception)
}

fun interface Registration {
    fun close()
}

interface CancellationToken {
    fun getMessage(): String
    fun isCancellationRequested(): Boolean
    fun register(exceptionFactory: Func<out RuntimeException>): Registration
    fun register(exceptionFactory: Func<out RuntimeException>, flag: Boolean): Registration
    fun throwIfCancellationRequested()
}
