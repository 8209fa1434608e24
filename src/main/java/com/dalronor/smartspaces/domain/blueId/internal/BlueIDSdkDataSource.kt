/*
 * Wraps an SDK behind status, initialization, secure object lookup, open, synchronization and
 * teardown calls. GetBlueIdSecureIdsUseCaseImpl calls isInitialized before getSecureObjectIds and
 * synchronize.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import kotlinx.coroutines.flow.StateFlow
import org.threeten.bp.Instant

interface BlueIDSdkDataSource {
    fun status(): StateFlow<BlueIdStatus>
    /**
     * A default method that only forwards to isInitialized, so implementations override just that
     * one.
     */
    suspend fun isInitialize() = isInitialized()
    suspend fun isInitialized(): Boolean
    suspend fun initialize(apiKey: String, trustCenterHostName: String): Result<String>
    suspend fun getSecureObjectIds(): Result<Set<String>>
    suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onBlueIdDeviceDetails: (String, BlueIdBatteryStatus) -> Unit
    ): Result<Unit>

    suspend fun deviceId(): Result<String>

    fun lastSynchronizationDate(): Instant

    suspend fun synchronize(): Result<Unit>

    suspend fun destroy()
}
