/*
 * Forwards the token, passed as fcmToken, to RegisterMobileDeviceUseCase and returns that call's
 * Result unchanged.
 */
package com.dalronor.push.firebase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase

internal class RegisterFirebaseDeviceTokenUseCaseImpl(
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase
) : RegisterFirebaseDeviceTokenUseCase {
    override suspend fun execute(token: String): Result<Unit> =
        registerMobileDeviceUseCase.execute(
            fcmToken = token
        )
}
