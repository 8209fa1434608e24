/*
 * Declares a suspending call that registers a Firebase device token and returns a Result.
 */
package com.dalronor.push

import com.dalronor.response.Result

interface PushNotificationController {
    suspend fun registerFirebaseDeviceToken(token: String): Result<Unit>
}
