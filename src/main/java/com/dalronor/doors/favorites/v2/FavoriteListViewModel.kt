/*
 * Turns the access point list and the favourite ids into FavoriteViewItem rows, and turns a tap
 * into navigation to the v2 opening or into an error event. Rows keep the controller's order. A
 * tap on the star toggles the id in FavoritesHelper, which rebuilds the rows through the combined
 * flow.
 */
package com.dalronor.doors.favorites.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** All access points with the user's favourites marked; a nearby one opens on a tap. */
class FavoriteListViewModel(
    private val accessPointController: AccessPointController,
    private val favoritesHelper: FavoritesHelper
) : ViewModel() {

    /**
     * AccessPointNotAvailable is raised when the lookup gives no data; AccessPointNotNearby is
     * raised when the point is found but out of reach.
     */
    enum class Error { AccessPointNotAvailable, AccessPointNotNearby }

    /**
     * A cold flow, so the combine runs once per collector; each row's isNearby is as of the latest
     * access point emission.
     */
    val favoriteViewsFlow: Flow<List<FavoriteViewItem>> =
        combine(accessPointController.accessPoints, favoritesHelper.favorites) { accessPoints, favorites ->
            accessPoints.map { FavoriteViewItem(it.id, it.name, it.iconType, it.isNearby(), it.id in favorites) }
        }

    private val _navigation = MutableLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    private val _error = MutableLiveData<Event<Error>>()
    val error: LiveData<Event<Error>> = _error

    /** The access point is looked up again, as it may have gone out of reach since it was listed. */
    fun onAccessPointClicked(item: FavoriteViewItem) {
        // Runs in viewModelScope, so a lookup still pending when the view model is cleared is
        // cancelled and posts nothing.
        viewModelScope.launch {
            val accessPoint = accessPointController.getAccessPoint(item.id).dataOrNull
            when {
                accessPoint == null -> _error.value = Event(Error.AccessPointNotAvailable)
                !accessPoint.isNearby() -> _error.value = Event(Error.AccessPointNotNearby)
                else -> _navigation.value = Event(DoorsNavigationGraphDirections.toOpenDoorFragment2(item.id))
            }
        }
    }

    fun toggleFavorite(item: FavoriteViewItem) = favoritesHelper.toggle(item.id)
}
