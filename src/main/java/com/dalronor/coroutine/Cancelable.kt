/*
 * Declares a single cancel operation for work that its holder can stop.
 */
package com.dalronor.coroutine

interface Cancelable {
    fun cancel()
}
