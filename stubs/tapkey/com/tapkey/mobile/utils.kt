// Stand-in for the Tapkey Mobile SDK (see concurrent.kt): its small utility types.
package com.tapkey.mobile.utils

fun interface Func<T> {
    fun invoke(): T
}

/** Where the SDK writes its log lines. */
interface Logger {
    fun println(priority: Int, tag: String?, msg: String?, tr: Throwable?)
}
