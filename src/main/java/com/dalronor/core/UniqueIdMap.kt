/*
 * Assigns each distinct string key a stable Long id, counting up from 1 in first-seen order.
 */
package com.dalronor.core

import java.util.concurrent.atomic.AtomicLong

class UniqueIdMap {

    private val map = mutableMapOf<String, Long>()
    private val counter = AtomicLong(0)

    operator fun get(key: String): Long {
        return map[key] ?: counter.addAndGet(1).also {
            map[key] = it
        }
    }
}
