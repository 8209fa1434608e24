/*
 * Implements the booking API in two styles. The LiveData members wrap one backend booking call, or
 * a paged sweep, in a Response stream. The suspend members pass straight through to a domain use
 * case. On the LiveData side, responseLiveData produces the executing-then-result sequence and
 * allPages follows page keys to the last page.
 */
package com.dalronor.smartspaces.sdk.internal.booking

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * The LiveData members go through the backend's REST bookings, the suspend members through the
 * domain's use cases. A LiveData call emits EXECUTING, then SUCCESS or FAIL; once
 * [repositoryUpdateCancellation] is cancelled (logout) no answer is published any more.
 */
internal class BookingManagerImpl(
    private val bookingRepository: BackendBookingRepository,
    private val bookingMapper: BookingMapper,
    private val repositoryUpdateCancellation: Cancellation,
    private val getBookingsUseCase: GetBookingsUseCase,
    private val removeBookingUseCase: RemoveBookingUseCase,
    private val getBookableUnitsUseCase: GetBookableUnitsUseCase,
    private val getScheduleUseCase: GetScheduleUseCase,
    private val createBookingUseCase: CreateBookingUseCase,
    private val getBookableParametersUseCase: GetBookableParametersUseCase
) : BookingManager {

    /**
     * This stream is created once per instance. The mapped data it follows is only observed while
     * this LiveData has active observers.
     */
    override val myBookingsLiveData: LiveData<Response<List<Booking>, Void?>> =
        ObservableLiveData(bookingMapper.map(bookingRepository.myBookings))

    override fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?): LiveData<Response<List<TimePeriod>, Void?>> {
        val zone = ZoneId.systemDefault()
        // The window runs from local midnight at the start of from to local midnight after to, so
        // both end days are included whole. For example, with the device at UTC+2, from's midnight
        // is written as 22:00Z of the day before.
        val endsAfter = from.atStartOfDay(zone).toInstant().toString()
        val startsBefore = to.plusDays(1).atStartOfDay(zone).toInstant().toString()
        return responseLiveData {
            // Without a unit, the user's own bookings become periods whose third argument is true.
            // With a unit, that unit's schedule is returned as the use case gives it.
            if (iotUnit == null) {
                allPages { getBookingsUseCase.execute(endsAfter, startsBefore, it) }
                    .mapData { bookings -> bookings.map { TimePeriod(it.startsAt, it.endsAt, true) } }
            } else {
                allPages { getScheduleUseCase.execute(iotUnit.id, endsAfter, startsBefore, it) }
            }
        }
    }

    override fun createBookingLiveData(iotUnit: IotUnit, startsAt: Long, endsAt: Long?) = responseLiveData {
        // The unit passed in replaces the mapper's unit, which is null when the unit is not among
        // the user's units. A null endsAt is sent as null.
        bookingRepository.createBooking(iotUnit.id, iso(startsAt), endsAt?.let(::iso)).mapData { bookingMapper.map(it).copy(iotUnit = iotUnit) }
    }

    override fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long) = responseLiveData {
        // Here the unit comes only from the mapper's lookup of the booking's unit id. It stays
        // null when that id is not among the user's units.
        bookingRepository.createBooking(unitOrClusterId, iso(startsAt), null).mapData(bookingMapper::map)
    }

    override fun endBookingNowLiveData(booking: Booking) = responseLiveData { bookingRepository.endBookingNow(booking.id) }

    override suspend fun getBookableParameters(unitId: String) = getBookableParametersUseCase.execute(unitId)

    override suspend fun getBookableUnits(parentUnitId: String, pageConfig: PageConfig, endsAfter: String) =
        getBookableUnitsUseCase.execute(parentUnitId, pageConfig, endsAfter)

    override suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        getBookingsUseCase.execute(endsAfter, startsBefore, pageConfig)

    override suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        getScheduleUseCase.execute(unitId, endsAfter, startsBefore, pageConfig)

    override suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String) =
        createBookingUseCase.execute(unitId, startsAt, endsAt, uniqueRequestId)

    override suspend fun removeBooking(id: String) = removeBookingUseCase.execute(id)

    /**
     * The block runs once the LiveData builder is started by an active observer. The stream emits
     * EXECUTING before any backend work.
     */
    private fun <T> responseLiveData(block: suspend () -> Result<T>): LiveData<Response<T, Void?>> = liveData {
        emit(Response.executing())
        val result = block()
        // A result finished after the cancellation is dropped, so EXECUTING stays the last value
        // observers see.
        if (repositoryUpdateCancellation.isCancelled()) return@liveData
        emit(
            when (result) {
                is Result.Success -> Response.success(result.data)
                is Result.Error -> Response.fail(result.throwable)
            }
        )
    }

    /**
     * Starts with a null key and asks again while the last page names a next key. Pages of 10, 10
     * and 5 items give one list of 25. An error on any page returns that error and drops the items
     * gathered so far.
     */
    private suspend fun <T> allPages(page: suspend (PageConfig) -> Result<Paged<T>>): Result<List<T>> {
        val items = ArrayList<T>()
        var key: String? = null
        do {
            when (val result = page(PageConfig(null, key))) {
                is Result.Error -> return result
                is Result.Success -> {
                    items += result.data.items
                    key = result.data.nextPageKey()
                }
            }
        } while (key != null)
        return Result.Success(items)
    }

    /**
     * Converts epoch milliseconds to an ISO-8601 UTC instant string. For example, 1500 becomes the
     * instant 1.5 seconds after the epoch, written with a trailing Z.
     */
    private fun iso(epochMillis: Long) = Instant.ofEpochMilli(epochMillis).toString()
}

/**
 * Follows an ObservableData while observed; its values, set on any thread, are posted.
 */
internal class ObservableLiveData<T>(private val data: ObservableData<T?>) : LiveData<T>() {
    /**
     * The observer is held in a field so that onInactive removes the same function object onActive
     * added. postValue lets the source set values off the main thread.
     */
    private val observer: (T?) -> Unit = { postValue(it) }

    override fun onActive() = data.observe(observer)

    override fun onInactive() = data.removeObserver(observer)
}
