/*
 * Recomputes the choice whenever the group list, the user's selection result or the user's
 * bookings change. Each recompute picks a group, publishes its name and launches one query for
 * that group's bookable units from now. It cancels the coroutine of the previous query first.
 * visibility then reports that there are no groups, that no unit is free, or the first free unit.
 */
package com.dalronor.locker.selection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.dalronor.core.view.ViewModelResult
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.threeten.bp.Instant

/**
 * Whether a locker of the chosen group (the user's selection, else the first group) is free: one
 * with no booking from now on. Checked again when the user's bookings change.
 */
internal class LockerSelectionViewModel(
    private val userSelectionResult: ViewModelResult<String>,
    unitController: UnitController,
    private val bookingManager: BookingManager
) : ViewModel() {

    /**
     * Null until groups arrive and whenever the group list is empty; otherwise it is the group
     * that update last picked.
     */
    var selection: LockerGroupSelection? = null
        private set

    private val _unitName = MutableLiveData<String>()
    val unitName: LiveData<String> = _unitName

    private val _visibility = MediatorLiveData<Visibility>()
    val visibility: LiveData<Visibility> = _visibility

    /**
     * Collected only while visibility is observed, since the mediator is this LiveData's only
     * observer.
     */
    private val groups = unitController.getUnits(Availability.All, Sorting.None, IotUnit.Type.LOCKER_GROUP).asLiveData()
    /**
     * The running lookup of free units; each later update cancels it before launching its own.
     */
    private var check: Job? = null

    init {
        // One observer serves all three sources and ignores their values; update reads the current
        // values itself.
        val update = Observer<Any?> { update() }
        _visibility.addSource(groups, update)
        _visibility.addSource(userSelectionResult.data, update)
        _visibility.addSource(bookingManager.myBookingsLiveData, update)
    }

    private fun update() {
        // Nothing is published until the group list has arrived.
        val all = groups.value ?: return
        // With groups [a, b], a selection of "b" picks b, while a selection of "c" or no selection
        // picks a.
        val group = all.firstOrNull { it.id == userSelectionResult.data.value } ?: all.firstOrNull()
        selection = group?.let { LockerGroupSelection(it.id, it.displayName) }
        check?.cancel()
        if (group == null) {
            _visibility.value = Visibility.NoLockers
            return
        }
        _unitName.value = group.displayName ?: group.id
        check = viewModelScope.launch {
            // The time is taken as an ISO-8601 string at the moment of each update, so every
            // recompute asks from its own "now".
            val units = bookingManager.getBookableUnits(group.id, PageConfig(null, null), Instant.now().toString())
            // A failed query counts as having no free unit; a unit is free when its schedules list
            // is empty.
            val free = (units as? Result.Success)?.data?.items?.firstOrNull { it.schedules.isEmpty() }
            _visibility.value = if (free == null) Visibility.ShowUnavailable else Visibility.ShowAvailable(free)
        }
    }

    sealed class Visibility {
        object NoLockers : Visibility()

        object ShowUnavailable : Visibility()

        class ShowAvailable(val firstFree: DalronorUnit.BookableUnit) : Visibility()
    }
}
