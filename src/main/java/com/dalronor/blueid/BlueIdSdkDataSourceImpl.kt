/*
 * Adapts a BlueIdSDKWrapper and a BlueIdOpening to the BlueIDSdkDataSource interface. Most
 * suspending calls move the wrapper work onto Dispatchers.background, while deviceId and
 * isInitialized run in the caller's context. Opening is handed to BlueIdOpening, whose status
 * StateFlow is also exposed through status() and checked before each open. A Busy status turns a
 * new open into an error.
 */
package com.dalronor.blueid

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBatteryStatus
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.util.couroutine.BackgroundDispatcher.background

import kotlinx.coroutines.flow.StateFlow

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class BlueIdSdkDataSourceImpl(
    private val blueIdSDKWrapper: BlueIdSDKWrapper,
    private val blueIdOpening: BlueIdOpening
): BlueIDSdkDataSource {

    private val zoneId = ZoneId.systemDefault()

    override suspend fun destroy() = withContext(Dispatchers.background) { blueIdSDKWrapper.destroy() }

    override suspend fun deviceId(): Result<String> =
        blueIdSDKWrapper.deviceId()

    override suspend fun getSecureObjectIds(): Result<Set<String>> = withContext(Dispatchers.background) {
        // Keeps only the id of each secure object; collecting into a set merges duplicate ids, so
        // the result can be smaller than the object list.
        blueIdSDKWrapper.getSecureObjects().mapData { it.map { so -> so.id }.toSet() }
    }

    override suspend fun initialize(
        apiKey: String,
        trustCenterHostName: String): Result<String> = withContext(Dispatchers.background) {
        // Only the host name is logged; the apiKey stays out of the log.
        Timber.d("initialize, trustCenterHostName: $trustCenterHostName")
        blueIdSDKWrapper.initialize(apiKey, trustCenterHostName)
    }

    override suspend fun isInitialized(): Boolean =
        blueIdSDKWrapper.isInitialized()

    override fun lastSynchronizationDate(): Instant {
        val date = blueIdSDKWrapper.lastSynchronizationDate()
        // With no recorded synchronization this returns Instant.MIN, which sorts before any
        // real sync time, so age checks treat it as never synchronized.
        return if (date == null) {
            Instant.MIN
        } else {
            // The threeten DateTimeUtils converts the wrapper's legacy date into the backport
            // Instant that the interface returns.
            DateTimeUtils.toInstant(date)
        }

    }

    override suspend fun open(
        secureObjectId: String,
        enableTime: suspend () -> Result<Unit>,
        disableTime: suspend () -> Result<Unit>,
        onBlueIdDeviceDetails: (String, BlueIdBatteryStatus) -> Unit
    ): Result<Unit> = withContext(Dispatchers.background) {
        // Reads the current status snapshot; while it is Busy, the call returns an error without
        // reaching BlueIdOpening, so two openings are not started through this path.
        if (status().value is BlueIdStatus.Busy) {
            Result.Error("BlueId is busy")
        } else {
            blueIdOpening.open(secureObjectId, enableTime, disableTime, onBlueIdDeviceDetails)
        }
    }

    override fun status(): StateFlow<BlueIdStatus> = blueIdOpening.status

    override suspend fun synchronize(): Result<Unit> = withContext(Dispatchers.background) {
        blueIdSDKWrapper.synchronize()
    }
}
