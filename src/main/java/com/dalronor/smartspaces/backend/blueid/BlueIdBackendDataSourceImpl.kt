/*
 * Bridges the domain's BlueID operations to the backend: each public method switches to the
 * background dispatcher and reports failure as a Result.Error rather than a thrown exception. The
 * admin-mode toggles call messagesFactory. The settings reads go through backendBlueIdSettings,
 * which turns missing BlueID data into an Error. Its result is then either copied into the domain
 * BlueIdSettings or used to check serverTimeInterceptor.difference against the configured
 * threshold. The class keeps no state of its own beside the injected collaborators.
 */
package com.dalronor.smartspaces.backend.blueid

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.MessagesFactory
import com.dalronor.smartspaces.backend.observables.ObservableBlueIdSettings
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdSettings
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

internal class BlueIdBackendDataSourceImpl(
    private val messagesFactory: MessagesFactory,
    private val serverTimeInterceptor: ServerTimeInterceptor,
    private val observableBlueIdSettings: ObservableBlueIdSettings
) : BlueIdBackendDataSource {

    override suspend fun disableBlueIdAdminModeSync(
        secureObjectId: String,
        deviceId: String
    ): Result<Unit> = withContext(Dispatchers.background) {
        try {
            // The suspend variant already yields a Result, so it is returned as is; only an
            // exception thrown from it is wrapped here.
            return@withContext messagesFactory.disableBlueIdAdminModeSuspend(secureObjectId, deviceId)
        } catch (exception: Exception) {
            return@withContext Result.Error(throwable = exception)
        }
    }

    override suspend fun enableBlueIdAdminModeSync(
        secureObjectId: String,
        deviceId: String
    ): Result<Unit> = withContext(Dispatchers.background) {
        // The blocking call runs inside a cancellable continuation; a cancelled caller is not resumed.
        suspendCancellableCoroutine { continuation ->
            val result: Result<Unit> = try {
                // The call returns nothing that is used, so finishing without an exception is what
                // counts as success.
                messagesFactory.enableBlueIdAdminMode(secureObjectId, deviceId)
                Result.Success(Unit)
            } catch (exception: Exception) {
                // Only this path logs the exception before wrapping it.
                Timber.e(exception)
                Result.Error(throwable = exception)
            }
            if (!continuation.isCancelled) {
                continuation.resume(result)
            }
        }
    }

    /**
     * Settings that hold no BlueID part give an Error, like settings that cannot be loaded.
     */
    private suspend fun backendBlueIdSettings() =
        when (val result = observableBlueIdSettings.getBlueIdSettingsSuspend()) {
            is Result.Success -> result.data?.let { Result.Success(it) } ?: Result.Error("no BlueID settings")
            is Result.Error -> result
        }

    /**
     * Keeps just the trust center host name, API key and server time threshold from the loaded
     * settings.
     */
    override suspend fun getBlueIdSettings(): Result<BlueIdSettings> = withContext(Dispatchers.background) {
        return@withContext backendBlueIdSettings().mapData { settings ->
            BlueIdSettings(settings.trustCenterHostName, settings.apiKey, settings.serverTimeThreshold)
        }
    }

    override suspend fun isServerTimeDifferenceWithinThreshold(): Result<Boolean> = withContext(Dispatchers.background) {
        when (val blueIdSettingsResult = backendBlueIdSettings()) {
            is Result.Success -> {
                val blueIdSettings = blueIdSettingsResult.data
                suspendCancellableCoroutine<Result<Boolean>> { continuation ->
                    val result: Result<Boolean> = try {
                        // The comparison is inclusive: a difference of 5 against a threshold of 5
                        // gives true, while 6 gives false.
                        Result.Success(serverTimeInterceptor.difference <= blueIdSettings.serverTimeThreshold)
                    } catch (exception: Exception) {
                        Result.Error(exception)
                    }
                    if (!continuation.isCancelled) {
                        continuation.resume(result)
                    }
                }
            }
            is Result.Error -> {
                // A settings failure, including absent BlueID data, is returned unchanged and no
                // time check runs.
                return@withContext blueIdSettingsResult
            }
        }
    }
}
