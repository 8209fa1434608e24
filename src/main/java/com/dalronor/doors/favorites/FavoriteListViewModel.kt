/*
 * Lists every door unit from the unit controller with the user's favourites first, and turns taps
 * into navigation or a not-nearby event. Units and favourite ids are combined into FavoritesUnit
 * rows. A tap on the star toggles the id in FavoritesHelper, whose flow then rebuilds the list.
 */
package com.dalronor.doors.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.UnitFavoriteButtonContentDescriptionFactory
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.flow.combine

/** The user's doors (units), the favourites first; a nearby one opens on a tap. */
class FavoriteListViewModel(
    private val favoritesHelper: FavoritesHelper,
    unitController: UnitController,
    private val unitFavoriteButtonContentDescriptionFactory: UnitFavoriteButtonContentDescriptionFactory
) : ViewModel() {

    /**
     * Rebuilt whenever the units or the favourite ids change. The sort puts true before false and
     * keeps the order within each group, so units A, B and C with only C a favourite give C, A, B.
     */
    val favoritesUnits: LiveData<List<FavoritesUnit>> =
        combine(unitController.getUnits(Availability.All, Sorting.None, IotUnit.Type.DOOR), favoritesHelper.favorites) { units, favorites ->
            units.map { FavoritesUnit(it, it.id in favorites, unitFavoriteButtonContentDescriptionFactory.create(it, it.id in favorites)) }
                .sortedByDescending(FavoritesUnit::isFavorite)
        }.asLiveData()

    private val _navigation = MutableLiveData<Event<NavDirections>>()
    val navigation: LiveData<Event<NavDirections>> = _navigation

    private val _notNearby = MutableLiveData<Event<Unit>>()
    val notNearby: LiveData<Event<Unit>> = _notNearby

    /**
     * Nearness is checked at the moment of the tap; a unit out of reach only raises notNearby.
     */
    fun onItemClick(iotUnit: IotUnit) {
        if (iotUnit.isNearby()) {
            _navigation.value = Event(DoorsNavigationGraphDirections.toOpenDoorFragment(iotUnit, null))
        } else {
            _notNearby.value = Event(Unit)
        }
    }

    fun onFavoriteClick(iotUnit: IotUnit) = favoritesHelper.toggle(iotUnit.id)
}
