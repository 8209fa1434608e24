/*
 * Opens an access point through the first opening provider that claims it, after checking that the
 * access point is nearby and allowed to open now. Work runs on the injected dispatcher, and a
 * mutex turns away overlapping calls instead of queueing them. Provider errors are rewrapped with
 * the access point's name and id. A provider that takes longer than fifteen seconds yields a
 * time-out error.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlin.time.Duration.Companion.seconds

internal class OpenAccessPointUseCaseImpl(
    private val openingProviders: List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>>,
    private val dispatcher: CoroutineDispatcher = BackgroundDispatcher.getBackground(Dispatchers)
) : OpenAccessPointUseCase {

    private val mutex = Mutex()
    override suspend fun execute(accessPoint: AccessPoint): Result<Unit> = withContext(dispatcher) {
        // tryLock returns at once instead of suspending, so a second call made while one is
        // running fails immediately. Returning before the try block keeps the finally from
        // unlocking a mutex this call never locked.
        if (!mutex.tryLock()) {
            return@withContext Result.Error("Multiple parallel openings are not allowed. Please wait for result and try again.")
        }
        try {
            when {
                !accessPoint.isNearby() -> Result.Error("Can not open AccessPoint \"${accessPoint.name}\" because it is not nearby.")
                // findNextTimeToOpen is reached through a cast to InternalAccessPoint, and the
                // finally still releases the lock if the cast throws.
                !accessPoint.allowedToOpenNow() -> Result.Error(
                    "Your access to \"${accessPoint.name}\" will be activated at ${(accessPoint as InternalAccessPoint).findNextTimeToOpen()}. Please try again later."
                )
                else -> {
                    // The order of openingProviders decides which provider wins when several claim
                    // the access point; if none matches, the elvis error is returned.
                    openingProviders.firstOrNull { it.isResponsible(accessPoint) }
                        ?.let {
                            // withTimeoutOrNull cancels open after TIMEOUT and gives null, which
                            // the null branch reports as a time-out.
                            val result = withTimeoutOrNull(TIMEOUT) {
                                it.open(accessPoint)
                            }

                            when (result) {
                                is Result.Success -> result
                                is Result.Error -> Result.Error(
                                    "Could not open: ${accessPoint.name} (${accessPoint.id})",
                                    result.throwable
                                )
                                null -> Result.Error("operation time-out")
                            }
                        }
                        ?: Result.Error("No OpeningProvider able to handle: ${accessPoint.name} (${accessPoint.id})")
                }
            }
        } finally {
            // Unlocking in finally releases the lock on every exit, including exceptions and
            // cancellation.
            mutex.unlock()
        }
    }

    companion object {
        private val TIMEOUT = 15.seconds
    }
}
