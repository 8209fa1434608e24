/*
 * Opens a BlueID secure object for the current user's device and lets only one open run at a time
 * per instance. execute claims a shared flag, fetches the user's device id, then calls the SDK
 * data source with two callbacks: one enables backend admin mode after a clock check, the other
 * disables it. The flag is released once open returns. Each step runs on the background dispatcher
 * and turns a CancellationException into Result.Error.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

internal class OpenBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val blueIdBackendDataSource: BlueIdBackendDataSource,
    private val getUserDeviceIdUseCase: GetUserDeviceIdUseCase
) : OpenBlueIdUseCase {
    /**
     * True while an open is in progress. It is shared by every execute call on this instance.
     */
    private val opening = AtomicBoolean(false)

    /**
     * Trigger opening of device.
     * Only one opening request is processed at a time.
     *
     * @return A [com.dalronor.response.Result] of the opening request
     */
    override suspend fun execute(secureObjectId: String, onBlueIdDeviceDetails: (String, BlueIdBatteryStatus) -> Unit): Result<Unit> =
        withContext(BackgroundDispatcher.getBackground(Dispatchers)) {
            // compareAndSet checks and claims the flag in one atomic step. A concurrent second
            // call sees false and returns the error without touching the flag.
            opening.compareAndSet(false, true).also {
                if (it.not()) return@withContext Result.Error("An opening request is being processed. You can not request another opening!")
            }
            val deviceId = getUserDeviceId().let {
                if (it is Result.Success) it.data else {
                    // The flag must be released on this early return, or every later open would be
                    // refused.
                    opening.set(false)
                    return@withContext it as Result.Error
                }
            }

            return@withContext try {
                blueIDSdkDataSource.open(
                    secureObjectId = secureObjectId,
                    enableTime = {
                        enableTime(
                            secureObjectId,
                            deviceId
                        )
                    },
                    disableTime = { disableBlueIdAdminModeSync(secureObjectId, deviceId) },
                    onBlueIdDeviceDetails = onBlueIdDeviceDetails
                )
            } catch (ce: CancellationException) {
                Result.Error(ce)
            }.also {
                // Runs after open returns or after a cancellation is caught, freeing the flag for
                // the next request.
                opening.set(false)
            }
        }

    private suspend fun getUserDeviceId(): Result<String> = try {
        getUserDeviceIdUseCase.execute()
    } catch (ce: CancellationException) {
        Result.Error(ce)
    }

    internal suspend fun disableBlueIdAdminModeSync(
        secureObjectId: String,
        deviceId: String
    ): Result<Unit> =
        withContext(BackgroundDispatcher.getBackground(Dispatchers)) {
            try {
                blueIdBackendDataSource.disableBlueIdAdminModeSync(secureObjectId, deviceId)
            } catch (ce: CancellationException) {
                Result.Error(ce)
            }
        }

    internal suspend fun enableTime(secureObjectId: String, deviceId: String): Result<Unit> =
        withContext(BackgroundDispatcher.getBackground(Dispatchers)) {
            try {
                // Device (clock) must not be behind server (clock) more than the threshold
                if (blueIdBackendDataSource.isServerTimeDifferenceWithinThreshold().dataOrNull != true) return@withContext Result.Error("Server time difference threshold reached - Device time is behind server time")

                Timber.d("enableBlueIdAdminModeSync")
                blueIdBackendDataSource.enableBlueIdAdminModeSync(secureObjectId, deviceId)
            } catch (ce: CancellationException) {
                Result.Error(ce)
            }
        }
}
