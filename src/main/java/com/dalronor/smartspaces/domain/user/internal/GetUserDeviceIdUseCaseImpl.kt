/*
 * Reads the device id from DeviceIdDataSource on the background dispatcher and turns a missing id
 * into an error Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetUserDeviceIdUseCaseImpl(
    private val deviceIdDataSource: DeviceIdDataSource
) : GetUserDeviceIdUseCase {
    override suspend fun execute(): Result<String> {
        return withContext(Dispatchers.background) {
            val deviceId = deviceIdDataSource.getDeviceId()
            // Null is mapped to Result.Error, so callers never receive a null id inside a Success.
            if (deviceId == null) {
                Result.Error("deviceId is null")
            } else {
                Result.Success(deviceId)
            }
        }
    }
}
