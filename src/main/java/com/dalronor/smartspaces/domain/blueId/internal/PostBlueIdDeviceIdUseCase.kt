package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

/**
 * Entry point for registering this mobile device under a BlueID device id.
 */
interface PostBlueIdDeviceIdUseCase {
    /**
     * Registers the mobile device with the given blueIdDeviceId.
     */
    suspend fun execute(blueIdDeviceId: String): Result<Unit>
}
