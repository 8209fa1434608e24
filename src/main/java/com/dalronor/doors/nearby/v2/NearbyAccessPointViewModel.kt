/*
 * Reduces the controller's access point stream to one screen state, either a single nearby access
 * point or scanning, and turns clicks on that point into navigation actions. State is exposed as a
 * Flow, while actions travel through LiveData wrapped in Event.
 */
package com.dalronor.doors.nearby.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class NearbyAccessPointViewModel(accessPointController: AccessPointController) : ViewModel() {

    sealed class State {
        object Scanning : State()
        data class Nearby(val accessPointView: AccessPointView) : State()
    }

    /**
     * Emits only after the controller's flow emits, then once per list; the single flowOf value is
     * ignored. Among nearby points the one with the largest averageDistance wins, and a list with
     * no nearby point yields Scanning.
     */
    val state: Flow<State> =
        combine(flowOf(State.Scanning), accessPointController.accessPoints) { _, accessPoints ->
            accessPoints
                .filter(AccessPoint::isNearby)
                .maxByOrNull { it.nearby.averageDistance }
                ?.let {
                    State.Nearby(AccessPointView(it.id, it.name, it.iconType))
                } ?: State.Scanning
        }

    sealed class Action {
        data class Navigate(val navDirections: NavDirections) : Action()
    }

    private val _action = MutableLiveData<Action>()

    val action: LiveData<Event<Action>> =
        _action.map(::Event)

    fun onAccessPointViewClicked(accessPointView: AccessPointView) {
        // Setting value directly needs the main thread; each click then becomes a fresh Event
        // through the map above.
        _action.value = DoorsNavigationGraphDirections
            .toOpenDoorFragment2(accessPointView.id)
            .run { Action.Navigate(this) }
    }
}
