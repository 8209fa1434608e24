/*
 * Abstraction that the controller calls to register a Firebase device token.
 */
package com.dalronor.push.firebase

import com.dalronor.response.Result

interface RegisterFirebaseDeviceTokenUseCase {
    suspend fun execute(token: String): Result<Unit>
}
