/*
 * Runs the token use case, turns any thrown Exception into Result.Error, and passes the outcome
 * through reportException before returning it.
 */
package com.dalronor.push.internal

import com.dalronor.push.PushNotificationController
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.response.Result
import com.dalronor.response.internal.reportException

internal class PushNotificationControllerImpl(
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : PushNotificationController {
    override suspend fun registerFirebaseDeviceToken(token: String): Result<Unit> {
        val result: Result<Unit> = try {
            registerFirebaseDeviceTokenUseCase.execute(token = token)
        } catch (e: Exception) {
            Result.Error(e)
        }
        // Success and error results alike go through reportException.
        return reportException(result)
    }
}
