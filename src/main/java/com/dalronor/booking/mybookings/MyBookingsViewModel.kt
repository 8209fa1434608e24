package com.dalronor.booking.mybookings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.booking.mybookings.storage.db.BookingBoundaryCallbackFactory
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import org.threeten.bp.Instant

/**
 * The user's bookings that have not ended, paged from the backend through the Room cache, which
 * is emptied when the screen opens so that the backend's bookings are read again.
 */
class MyBookingsViewModel(
    private val bookingRepository: BookingRepository,
    boundaryCallbackFactory: BookingBoundaryCallbackFactory,
    pageConfig: PagedList.Config,
    private val bookingManager: BookingManager
) : ViewModel() {

    private val _error = MutableLiveData<Event<Throwable>>()
    val error: LiveData<Event<Throwable>> = _error

    val bookings: LiveData<PagedList<BookingViewItem>> = LivePagedListBuilder(bookingRepository.getAll(), pageConfig)
        .setBoundaryCallback(boundaryCallbackFactory.create(Instant.now().toString(), viewModelScope) { _error.value = Event(it) })
        .build()

    init {
        viewModelScope.launch { bookingRepository.removeAll() }
    }

    /** Removes the booking at the backend, then from the list. */
    fun remove(booking: BookingViewItem) {
        viewModelScope.launch {
            when (val removed = bookingManager.removeBooking(booking.id)) {
                is Result.Success -> bookingRepository.remove(booking)
                is Result.Error -> _error.value = Event(removed.throwable)
            }
        }
    }
}
