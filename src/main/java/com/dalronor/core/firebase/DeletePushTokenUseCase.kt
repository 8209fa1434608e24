/*
 * Contract for removing the device's push token, reporting the outcome as a Result.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

interface DeletePushTokenUseCase {

    suspend fun execute(): Result<Unit>
}
