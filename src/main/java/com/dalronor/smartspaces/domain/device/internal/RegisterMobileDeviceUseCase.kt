package com.dalronor.smartspaces.domain.device.internal

import com.dalronor.response.Result

/**
 * Registers this device with the backend for the signed-in user and keeps the id the backend
 * gives it. A value passed here is sent along; null leaves the backend's value as it is.
 */
interface RegisterMobileDeviceUseCase {
    suspend fun execute(blueIdDeviceId: String? = null, fcmToken: String? = null): Result<Unit>
}
