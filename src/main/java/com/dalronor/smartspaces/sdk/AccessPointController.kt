/*
 * Declares access-point operations: a state flow holding the current list, a suspend lookup by id,
 * and a suspend request to open one.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import kotlinx.coroutines.flow.StateFlow

interface AccessPointController {

    val accessPoints: StateFlow<List<AccessPoint>>

    suspend fun getAccessPoint(id: String): Result<AccessPoint>

    suspend fun open(accessPoint: AccessPoint): Result<Unit>
}
