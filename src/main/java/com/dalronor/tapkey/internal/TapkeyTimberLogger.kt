/*
 * Forwards Tapkey SDK log output to Timber, keeping only error-level entries and logging the
 * message if present, otherwise the throwable.
 */
package com.dalronor.tapkey.internal

import android.util.Log
import com.tapkey.mobile.utils.Logger
import timber.log.Timber

class TapkeyTimberLogger : Logger {
    override fun println(
        priority: Int,
        tag: String?,
        msg: String?,
        tr: Throwable?
    ) {
        if (priority >= Log.ERROR) {
            when {
                !msg.isNullOrEmpty() -> Timber.e(msg)
                tr != null -> Timber.e(tr)
            }
        }
    }
}
