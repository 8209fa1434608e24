/*
 * Declares a suspending Tapkey logout step whose success carries no value.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

internal interface LogoutTapkeyUseCase {
    suspend fun execute(): Result<Unit>
}
