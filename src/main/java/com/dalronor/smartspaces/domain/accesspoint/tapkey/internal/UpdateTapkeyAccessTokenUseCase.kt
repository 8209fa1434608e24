/*
 * Declares a suspending refresh of the Tapkey access token that reports only success or failure.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

internal interface UpdateTapkeyAccessTokenUseCase {
    suspend fun execute(): Result<Unit>
}
