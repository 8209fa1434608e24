/*
 * Wraps a coroutine Job as a Cancelable, cancelling it only while it is still active.
 */
package com.dalronor.coroutine.internal

import com.dalronor.coroutine.Cancelable
import kotlinx.coroutines.Job

internal class CancelableJob(private val job: Job) :
    Cancelable {
    override fun cancel() {
        if (job.isActive) job.cancel()
    }
}
