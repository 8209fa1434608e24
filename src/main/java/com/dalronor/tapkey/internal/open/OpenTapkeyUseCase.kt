/*
 * A suspending action on an access point that returns a Result without data.
 */
package com.dalronor.tapkey.internal.open

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

interface OpenTapkeyUseCase {
    suspend fun execute(accessPoint: AccessPoint): Result<Unit>
}
