/*
 * Keeps a sliding 30-second window of scan starts. From Android 7 (N) on, it refuses a start once
 * five starts lie in the window, and the refusal says how long until the oldest start leaves.
 */
package com.dalronor.smartspaces.blescanner

import android.os.Build
import com.dalronor.libs.time.Time
import com.dalronor.util.provider.BuildVersionProvider

/** Android 7 and later refuse a sixth scan start within 30 seconds. */
interface ScannerRestriction {
    /** Whether a scan may start now; an allowed start is counted. */
    fun check(): ScannerRestrictionResult
}

class ScannerRestrictionImpl(
    private val timeProvider: Time.TimeProvider,
    private val buildVersionProvider: BuildVersionProvider
) : ScannerRestriction {
    /**
     * Elapsed-realtime times of the allowed starts, oldest first.
     */
    private val starts = ArrayDeque<Long>()

    @Synchronized
    override fun check(): ScannerRestrictionResult {
        val now = timeProvider.elapsedRealtime()
        // A start that is exactly 30 000 ms old has already left the window, because the check is
        // >=.
        while (starts.isNotEmpty() && now - starts.first() >= WINDOW_MILLIS) starts.removeFirst()
        // Below N, starts are still recorded but never refused.
        if (buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.N) && starts.size >= MAX_STARTS) {
            // Example: with starts at 1 000 through 5 000 and now at 20 000, the wait is 1 000 +
            // 30 000 - 20 000 = 11 000 ms. A refused start is not recorded.
            return ScannerRestrictionResult(false, starts.first() + WINDOW_MILLIS - now)
        }
        starts.addLast(now)
        return ScannerRestrictionResult(true)
    }

    private companion object {
        const val MAX_STARTS = 5
        const val WINDOW_MILLIS = 30_000L
    }
}
