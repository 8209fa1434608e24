/*
 * Exposes the list of access points as a shared StateFlow built from the get-all use case, and
 * opens access points through the open use case. Single-item lookup reads the flow's latest cached
 * list rather than calling a use case again.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.sdk.AccessPointController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class AccessPointControllerImpl(
    getAllAccessPointsUseCase: GetAllAccessPointsUseCase,
    private val openAccessPointUseCase: OpenAccessPointUseCase,
) : AccessPointController {
    /**
     * Scope that runs the shared upstream collection on the Default dispatcher.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    /**
     * With WhileSubscribed, the upstream is collected only while a subscriber exists, and the
     * value starts as an empty list until the first emission.
     */
    override val accessPoints: StateFlow<List<AccessPoint>> =
        getAllAccessPointsUseCase.execute().stateIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = emptyList(),
        )

    /**
     * Searches only the current snapshot, so before any emission every id, for example "a1",
     * yields Error.
     */
    override suspend fun getAccessPoint(id: String): Result<AccessPoint> =
        accessPoints.value.find { it.id == id }?.let { accessPoint ->
            Result.Success(accessPoint)
        } ?: Result.Error(
            message = "could not get AccessPoint for id: $id",
        )

    override suspend fun open(accessPoint: AccessPoint): Result<Unit> =
        openAccessPointUseCase.execute(accessPoint)
}
