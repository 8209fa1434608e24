/*
 * Declares a suspending lookup that yields the Tapkey access token inside Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

internal interface GetTapkeyAccessToken {
    suspend fun execute(): Result<TapkeyAccessToken>
}
