/*
 * Checks that CancelableLifecycleObserver, wrapping a Job in CancelableJob, cancels that job when
 * its lifecycle owner reaches DESTROYED.
 */
package com.dalronor.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dalronor.coroutine.internal.CancelableJob
import com.dalronor.coroutine.internal.CancelableLifecycleObserver
import kotlinx.coroutines.Job
import org.junit.Assert.assertTrue
import org.junit.Test

class CancelableLifecycleObserverTest {

    @Test
    fun theJobIsCancelledWhenItsOwnerIsDestroyed() {
        val job = Job()
        val owner = object : LifecycleOwner {
            // createUnsafe skips the main-thread check, as this test runs on plain JUnit without
            // Robolectric.
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.addObserver(CancelableLifecycleObserver(CancelableJob(job)))
        owner.registry.currentState = Lifecycle.State.RESUMED
        // Falling from RESUMED to DESTROYED dispatches pause, stop and destroy in turn.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue(job.isCancelled)
    }
}
