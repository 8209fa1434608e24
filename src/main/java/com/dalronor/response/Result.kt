/*
 * Represents an outcome as either a Success holding data or an Error holding a throwable. Both
 * subclasses compare and hash by their payload. The mapping functions transform one side and
 * return the other unchanged, and the on-callbacks run a side effect and then return the same
 * instance so calls can be chained.
 */
package com.dalronor.response

import com.dalronor.util.printAllCauseMessages

sealed class Result<out T> {

    class Success<T>(val data: T) : Result<T>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return false

            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            // Null data hashes to 0, matching equals.
            return data?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Result.Success: $data"
        }
    }

    class Error(val throwable: Throwable) : Result<Nothing>() {
        /**
         * The message constructors wrap their arguments in a plain Exception.
         */
        constructor(message: String) : this(Exception(message))
        constructor(message: String, cause: Throwable) : this(Exception(message, cause))

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Error) return false

            if (throwable != other.throwable) return false

            return true
        }

        override fun hashCode(): Int {
            return throwable.hashCode()
        }

        override fun toString(): String {
            return "Result.Error: ${throwable.printAllCauseMessages()}"
        }
    }

    val dataOrNull: T?
        get() = (this as? Success)?.data

    fun <S> mapData(dataMapper: (T) -> S): Result<S> {
        return when (this) {
            is Success -> Success(dataMapper(data))
            is Error -> this
        }
    }

    inline fun mapError(mapper: (Throwable) -> Exception): Result<T> = when (this) {
        is Success -> this
        is Error -> Error(mapper(throwable))
    }

    /**
     * Maps the result to Unit, discarding the actual data.
     */
    fun mapToUnit(): Result<Unit> = mapData {}

    inline fun onSuccess(callback: (T) -> Unit): Result<T> {
        val handled = this as? Success
        // The callback goes through dataOrNull, so a Success whose data is null never invokes it.
        handled?.dataOrNull?.let(callback)
        return this
    }

    inline fun onError(callback: (Throwable) -> Unit): Result<T> {
        val handled = this as? Error
        handled?.throwable?.let(callback)
        return this
    }
}
