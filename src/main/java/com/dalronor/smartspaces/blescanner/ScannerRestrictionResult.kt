/*
 * Holds the permission to scan and the wait that applies when scanning is refused.
 */
package com.dalronor.smartspaces.blescanner

data class ScannerRestrictionResult(
    val allowedToScan: Boolean,
    private val waitingTimeInMillis: Long = 0,
) {
    fun getWaitingTimeInMillis(): Long =
        if (allowedToScan) {
            // An allowed result ignores any stored wait.
            0
        } else {
            waitingTimeInMillis
        }
}
