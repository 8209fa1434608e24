package com.dalronor.util

/**
 * turn event into consumable events.
 *
 * let's eat some of those events
 *
 * ```
 * objServable.observe(xxx) {
 *     it.consume {
 *         Timber.e("this is what was consumed: %s", it.toString())
 *     }
 * }
 * ```
 */
class Event<T>(private val data: T) {
    private var consumed = false

    /**
     * Synchronized: only the first call, on any thread, gets data.
     */
    fun getOrNull(): T? = synchronized(this) {
        if (consumed) null else {
            consumed = true
            data
        }
    }

    fun consume(block: (t: T) -> Unit) {
        // A null payload still counts as consumed, so block never runs.
        getOrNull()?.let {
            block(it)
        }
    }
}
