/*
 * Declares a suspending Tapkey login step whose success carries a String.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

internal interface LoginTapkeyUseCase {
    suspend fun execute(): Result<String>
}
