/*
 * Contract for opening a secure object by id; device name and battery status go to the callback.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

interface OpenBlueIdUseCase {
    suspend fun execute(
        secureObjectId: String,
        onBlueIdDeviceDetails: (deviceName: String, batteryLevel: BlueIdBatteryStatus) -> Unit
    ): Result<Unit>
}
