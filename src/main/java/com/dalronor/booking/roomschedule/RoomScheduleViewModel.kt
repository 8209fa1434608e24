/*
 * Splits one date of a room into consecutive slots of the unit's minimum booking length. A slot is
 * taken when any booked period overlaps it, and own when one of those periods is the user's. load
 * runs at creation and again after each booking attempt. book also adds a successful booking to
 * the local bookings cache. Failures go out through result as one-off events.
 */
package com.dalronor.booking.roomschedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCase
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.util.Event
import kotlinx.coroutines.launch
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * A room's day in slots of its shortest booking, each free or taken, and the booking of a slot.
 */
class RoomScheduleViewModel(
    val localDate: LocalDate,
    private val unitId: String,
    private val roomScheduleRepository: RoomScheduleRepository,
    private val createBookingUseCase: CreateBookingUseCase,
    private val bookingRepository: BookingRepository,
    private val displayTime: DisplayTime
) : ViewModel() {

    data class Slot(val startsAt: Instant, val endsAt: Instant, val time: String, val taken: Boolean, val own: Boolean)

    private val _slots = MutableLiveData<List<Slot>>()
    val slots: LiveData<List<Slot>> = _slots

    /** The booking made, or why the schedule or the booking failed. */
    private val _result = MutableLiveData<Event<Result<Booking>>>()
    val result: LiveData<Event<Result<Booking>>> = _result

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // The day's bounds are taken in the device's zone. On a day with a clock change, the
            // day lasts 23 or 25 hours and yields fewer or more slots.
            val from = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant()
            val to = localDate.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant()
            val params = roomScheduleRepository.getBookableParameters(unitId)
            val schedules = roomScheduleRepository.getSchedules(unitId, from, to)
            // If either call fails, the parameters' error is posted before the schedules' error,
            // and the slots keep their last value.
            if (params !is Result.Success || schedules !is Result.Success) {
                (params as? Result.Error ?: schedules as? Result.Error)?.let { _result.value = Event(it) }
                return@launch
            }
            // A period with no end is treated as ending at Instant.MAX, so it takes every slot
            // from its start onward.
            val periods = schedules.data.map { Triple(Instant.parse(it.startsAt), it.endsAt?.let(Instant::parse) ?: Instant.MAX, it.isOwnBooking) }
            // With minDurationMinutes 30, a 24-hour day gives 48 slots, starting at midnight. When
            // the length does not divide the day, the last slot ends after to.
            _slots.value = generateSequence(from) { it.plusSeconds(params.data.minDurationMinutes * 60L) }.takeWhile { it < to }.map { start ->
                val end = start.plusSeconds(params.data.minDurationMinutes * 60L)
                // The overlap check is strict, so touching periods do not count. A booking from
                // 10:00 to 10:30 takes the 10:00 slot but not the 10:30 one.
                val booked = periods.filter { (bookedFrom, bookedTo) -> bookedFrom < end && bookedTo > start }
                Slot(start, end, displayTime.time(start), booked.isNotEmpty(), booked.any { it.third })
            }.toList()
        }
    }

    fun book(slot: Slot) {
        viewModelScope.launch {
            val booked = createBookingUseCase.execute(unitId, slot.startsAt, slot.endsAt)
            // The new booking goes into the bookings cache so the user's list shows it without a
            // reload from the backend.
            booked.onSuccess { bookingRepository.add(displayTime.toViewItem(it)) }
            _result.value = Event(booked)
            // The day is reloaded after a failure as well as after a success.
            load()
        }
    }
}
