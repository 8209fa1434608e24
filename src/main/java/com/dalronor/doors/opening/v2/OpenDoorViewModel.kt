/*
 * Turns an access point id into a sequence of screen states by calling the controller twice, in
 * order. The flow emits Initializing, then looks up the access point. If none is found it ends
 * with AccessPointNotAvailable; otherwise it emits Opening, calls open once, and ends with Success
 * or Failed. The open call is made only after a lookup that returned data.
 */
package com.dalronor.doors.opening.v2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.AccessPointNotAvailable
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Initializing
import com.dalronor.doors.opening.v2.OpenDoorViewModel.State.Opening
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class OpenDoorViewModel(
    private val accessPointController: AccessPointController,
    private val accessPointId: String,
) :
    ViewModel() {

    /**
     * Any open result other than Result.Success becomes Failed. The view built before the call is
     * kept in the state, so the result screen can still show the access point.
     */
    private suspend fun openAccessPoint(
        accessPoint: AccessPoint,
        accessPointView: AccessPointView,
    ): State {
        return when (accessPointController.open(accessPoint = accessPoint)) {
            is Result.Success -> State.Success(accessPointView)
            else -> State.Failed(accessPointView)
        }
    }

    /**
     * A cold flow shared through stateIn. It starts with the first collector and runs on until the
     * view model is cleared, so a collector that leaves and comes back (a recreated screen) gets
     * the same opening's state, without a second lookup or open call.
     */
    val openDoorStateFlow: StateFlow<State> = flow {
        // Initializing is also the stateIn initial value. A StateFlow does not re-deliver an equal
        // value, so this emit notifies no one.
        emit(Initializing)
        // A null from dataOrNull is the only case that leads to AccessPointNotAvailable.
        val accessPoint = accessPointController.getAccessPoint(accessPointId).dataOrNull
        if (accessPoint == null) {
            emit(AccessPointNotAvailable)
        } else {
            val accessPointView = AccessPointView(
                id = accessPointId,
                name = accessPoint.name,
                iconType = accessPoint.iconType,
            )
            emit(
                Opening(
                    accessPointView = accessPointView,
                ),
            )
            // This suspends until open returns, and Opening stays the current state in the
            // meantime.
            emit(openAccessPoint(accessPoint, accessPointView))
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Lazily,
        initialValue = Initializing,
    )

    /**
     * Opening, Success and Failed are plain classes, so each instance is equal only to itself and
     * a StateFlow delivers every new one.
     */
    sealed class State {
        object Initializing : State()
        object AccessPointNotAvailable : State()
        class Opening(val accessPointView: AccessPointView) : State()
        class Success(val accessPointView: AccessPointView) : State()
        class Failed(val accessPointView: AccessPointView) : State()
    }
}
