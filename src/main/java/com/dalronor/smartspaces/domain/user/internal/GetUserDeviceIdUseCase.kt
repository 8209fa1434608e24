/*
 * Contract for reading the stored device id, wrapped in a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

interface GetUserDeviceIdUseCase {
    suspend fun execute(): Result<String>
}
