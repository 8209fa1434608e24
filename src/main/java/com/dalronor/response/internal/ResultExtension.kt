/*
 * Logs an error result's throwable through Timber and returns the same result, so calls can chain.
 */
package com.dalronor.response.internal

import com.dalronor.response.Result
import timber.log.Timber

internal fun <T> Result<T>.reportException(): Result<T> {
    if (this is Result.Error) {
        Timber.e(throwable)
    }
    return this
}

@JvmName("reportExceptionOf")
internal fun <T> reportException(result: Result<T>): Result<T> = result.reportException()
