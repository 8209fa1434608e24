package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.LocalDate
import com.dalronor.smartspaces.sdk.model.Booking as CoreBooking

/**
 * Books units. The LiveData members work on the user's bookings (times in epoch milliseconds);
 * the suspend members page through the backend's bookings, schedules and bookable units (times as
 * ISO-8601 strings).
 */
interface BookingManager {

    /**
     * The booked periods of [iotUnit] from the start of [from] to the end of [to]; without a unit,
     * the periods of the user's own bookings.
     */
    fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?): LiveData<Response<List<TimePeriod>, Void?>>

    /**
     * A booking without [endsAt] lasts until it is ended.
     */
    fun createBookingLiveData(iotUnit: IotUnit, startsAt: Long, endsAt: Long?): LiveData<Response<CoreBooking, Void?>>

    /**
     * Books a unit, or the first free unit of a cluster (such as a locker group), until it is ended.
     */
    fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long): LiveData<Response<CoreBooking, Void?>>

    fun endBookingNowLiveData(booking: CoreBooking): LiveData<Response<Unit, Void?>>

    val myBookingsLiveData: LiveData<Response<List<CoreBooking>, Void?>>

    suspend fun getBookableParameters(unitId: String): Result<BookableParams>

    suspend fun getBookableUnits(parentUnitId: String, pageConfig: PageConfig, endsAfter: String): Result<Paged<DalronorUnit.BookableUnit>>

    suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<Booking>>

    suspend fun getSchedules(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<TimePeriod>>

    /**
     * Sending the same [uniqueRequestId] again gives the booking made the first time.
     */
    suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<Booking>

    suspend fun removeBooking(id: String): Result<Unit>
}
