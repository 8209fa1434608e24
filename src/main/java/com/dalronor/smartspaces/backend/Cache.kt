package com.dalronor.smartspaces.backend

import com.dalronor.observable.Cancellation

/**
 * Holds one value in memory; once the cancellation is cancelled it gives nothing.
 */
internal class Cache<T>(private val cancellation: Cancellation) {

    @Volatile
    private var cached: T? = null

    fun value(): T? = if (cancellation.isCancelled()) null else cached

    fun setValue(value: T) {
        cached = value
    }
}
