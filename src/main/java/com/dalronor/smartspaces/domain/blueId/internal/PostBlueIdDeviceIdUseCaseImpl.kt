/*
 * Registers the mobile device under a given BlueID device id. It delegates to
 * RegisterMobileDeviceUseCase on the background dispatcher and returns that use case's Result
 * unchanged, with no extra checks or error mapping of its own.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostBlueIdDeviceIdUseCaseImpl(private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase) : PostBlueIdDeviceIdUseCase {
    /**
     * Registers the mobile device with the given blueIdDeviceId.
     */
    override suspend fun execute(blueIdDeviceId: String): Result<Unit> =
        withContext(BackgroundDispatcher.getBackground(Dispatchers)) {
            registerMobileDeviceUseCase.execute(blueIdDeviceId)
        }
}
