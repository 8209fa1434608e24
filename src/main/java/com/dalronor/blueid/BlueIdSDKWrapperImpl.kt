/*
 * Wraps a BlueIDMobileDevice so each call except lastSynchronizationDate suspends and runs on
 * Dispatchers.background through withContext. Exceptions from synchronize and initialize are
 * caught and returned as Result.Error instead of being thrown. executeCommand turns both a
 * response and an exception into a BlueIdCommandResponse. deviceId and getSecureObjects first
 * check isInitialized and return an error without reading SDK data when it is false.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.api.Channel
import net.solmedex.sdk.api.Command
import net.solmedex.sdk.api.SecuredObject
import timber.log.Timber
import java.util.Date
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

class BlueIdSDKWrapperImpl(private val blueIdSdk: BlueIDMobileDevice) : BlueIdSDKWrapper {

    override suspend fun deviceId(): Result<String> = withContext(Dispatchers.background) {
        if (!isInitialized()) {
            return@withContext Result.Error("Can not get BlueId deviceId, because BlueId Sdk is not initialized")
        }

        // A null deviceId after initialization becomes an error, not a null success; the labelled
        // return inside run exits the whole withContext block.
        return@withContext blueIdSdk.deviceId?.let { deviceId ->
            Result.Success(deviceId)
        } ?: run {
            return@withContext Result.Error("BlueId deviceId is null, although BlueId SDK is already initialized")
        }
    }

    override suspend fun destroy() = withContext(Dispatchers.background) {
        Timber.d("destroy")
        blueIdSdk.destroy()
    }

    @OptIn(ExperimentalTime::class)
    override suspend fun synchronize(): Result<Unit> = withContext(Dispatchers.background) {
        try {
            // The monotonic mark times only the SDK call; a 1.2 s sync logs "1200ms" because
            // inWholeMilliseconds truncates.
            val timeMark = TimeSource.Monotonic.markNow()
            blueIdSdk.synchronize()
            val elapsedTime = timeMark.elapsedNow()
            Timber.d("blueid, synchronize (${elapsedTime.inWholeMilliseconds}ms)")
            Result.Success(Unit)
        } catch (e: Exception) {
            Timber.d("blueid, synchronize failed: $e")
            Result.Error(e)
        }
    }

    override suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String> = withContext(Dispatchers.background) {
        Timber.d("initialize")

        try {
            // Initialization runs when now() is called, and the String it returns becomes the
            // success value.
            val email: String = blueIdSdk.initialize().withApiKey(apiKey).onTrustCenter(trustCenterHostName).now()
            Result.Success(email)
        } catch (e: Exception) {
            Timber.d("initialize error: $e")
            Result.Error(e)
        }
    }

    override suspend fun isInitialized(): Boolean = withContext(Dispatchers.background) {
        Timber.d("isInitialized: ${blueIdSdk.isInitialized}")
        return@withContext blueIdSdk.isInitialized
    }

    /**
     * There is no withContext here, so the date is read on the caller's thread.
     */
    override fun lastSynchronizationDate(): Date? = blueIdSdk.lastSynchronizationDate

    override suspend fun executeCommand(securedObject: SecuredObject, channel: Channel, command: Command): BlueIdCommandResponse = withContext(Dispatchers.background) {
        Timber.d("executeCommand: $command")
        try {
            val response = blueIdSdk.executeCommand(securedObject, channel, command)
            // Failures are not rethrown; both outcomes go through the
            // BlueIdCommandResponse.Internal.from overloads.
            BlueIdCommandResponse.Internal.from(response)
        } catch (e: Exception) {
            BlueIdCommandResponse.Internal.from(e)
        }
    }

    override suspend fun findSecureObject(secureObjectId: String): SecuredObject? = withContext(Dispatchers.background) {
        // Unlike getSecureObjects, this does not check isInitialized first.
        return@withContext blueIdSdk.getSecuredObjectById(secureObjectId)
    }

    override suspend fun getSecureObjects(): Result<List<SecuredObject>> = withContext(Dispatchers.background) {
        Timber.d("getSecureObjects")
        if (!isInitialized()) {
            Timber.d("not initialized")
            return@withContext Result.Error("BlueId Sdk is not initialized")
        }

        // securedObjects is read twice, once for the log and once for the result.
        Timber.d("secureObjects: ${blueIdSdk.securedObjects}")
        Result.Success(blueIdSdk.securedObjects)
    }
}
