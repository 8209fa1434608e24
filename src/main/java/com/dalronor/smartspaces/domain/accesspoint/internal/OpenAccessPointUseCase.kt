/*
 * Opens an access point; the answer is a Result that carries no data on success.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

interface OpenAccessPointUseCase {
    suspend fun execute(accessPoint: AccessPoint): Result<Unit>
}
