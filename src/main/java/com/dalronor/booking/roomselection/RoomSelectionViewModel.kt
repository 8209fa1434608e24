/*
 * Loads every bookable unit under the build's rooms parent unit, then combines that list with the
 * nearby-unit flow. Each new nearest unit re-marks and re-sorts the same list without loading it
 * again. The loading flow is cold and collected through asLiveData, so the rooms are loaded only
 * once rooms is observed.
 */
package com.dalronor.booking.roomselection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCase
import com.dalronor.core.BuildConfiguration
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.util.Event
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onStart
import org.threeten.bp.Instant

/**
 * The rooms the user can book (the bookable units under the build's rooms unit), each free now or
 * busy until a time; the nearby room first.
 */
class RoomSelectionViewModel(
    private val bookingManager: BookingManager,
    private val buildConfiguration: BuildConfiguration,
    getNearbyIotUnitUseCase: GetNearbyIotUnitUseCase,
    private val displayTime: DisplayTime
) : ViewModel() {

    /** [busyUntil] is null while the room is free. */
    data class Room(val id: String, val name: String?, val busyUntil: String?, val nearby: Boolean)

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    /**
     * onStart emits null so that combine can produce a list before the first nearby answer.
     * sortedByDescending is stable, so the nearby room moves to the top while the others keep the
     * backend's order.
     */
    val rooms: LiveData<List<Room>> = flow { emit(loadRooms()) }
        .combine(getNearbyIotUnitUseCase.execute().onStart { emit(null) }) { rooms, nearby ->
            rooms.map { it.copy(nearby = it.id == nearby?.id) }.sortedByDescending { it.nearby }
        }.asLiveData()

    private suspend fun loadRooms(): List<Room> {
        val now = Instant.now()
        val units = mutableListOf<DalronorUnit.BookableUnit>()
        var key: String? = null
        do {
            // The same now is sent for every page. Pages are read until the next key is null.
            when (val page = bookingManager.getBookableUnits(buildConfiguration.roomsParentUnitId, PageConfig(null, key), now.toString())) {
                is Result.Success -> {
                    units += page.data.items
                    key = page.data.nextPageKey()
                }
                is Result.Error -> {
                    // Any failed page posts its message, or an empty string if there is none, and
                    // yields no rooms, not even those already loaded.
                    _error.value = Event(page.throwable.message ?: "")
                    return emptyList()
                }
            }
        } while (key != null)
        return units.map { unit ->
            val current = unit.schedules.firstOrNull { Instant.parse(it.startsAt) <= now }
            Room(unit.id, unit.name, current?.let { it.endsAt?.let { end -> displayTime.time(Instant.parse(end)) } ?: "–" }, false)
        }
    }
}
