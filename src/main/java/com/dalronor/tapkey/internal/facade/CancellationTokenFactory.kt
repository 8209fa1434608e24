/*
 * Turns an optional coroutine job into the SDK's cancellation token so that SDK calls can see
 * coroutine cancellation. A caller only learns of cancellation by polling, because registrations
 * never invoke their callbacks.
 */
package com.dalronor.tapkey.internal.facade

import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Registration
import com.tapkey.mobile.utils.Func

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

// Adapts a coroutine job to a cancellation token; without a job, cancellation is never requested.
object CancellationTokenFactory {
    fun create(job: Job? = null): CancellationToken {
        return object : CancellationToken {
            override fun getMessage(): String {
                return ""
            }

            override fun isCancellationRequested(): Boolean {
                // A job stops being active once it is cancelled and also once it completes, so
                // either state reads as a cancellation request.
                return job != null && !job.isActive
            }

            /**
             * The factory is ignored and the returned registration does nothing, so cancellation
             * is never pushed to a listener.
             */
            override fun register(exceptionFactory: Func<out RuntimeException>): Registration {
                return Registration { /* nothing to cancel */ }
            }

            override fun register(exceptionFactory: Func<out RuntimeException>, flag: Boolean): Registration {
                return Registration { /* nothing to cancel */ }
            }

            override fun throwIfCancellationRequested() {
                // In Kotlin coroutines this exception type counts as normal cancellation rather
                // than as a failure.
                if (isCancellationRequested()) throw CancellationException("coroutine got cancelled")
            }
        }
    }
}
