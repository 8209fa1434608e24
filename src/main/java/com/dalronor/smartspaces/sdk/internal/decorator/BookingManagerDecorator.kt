/*
 * Routes BookingManager calls to the manager currently held. Suspend methods look up the manager
 * on every call, so after a swap they reach the new one. LiveData methods go through
 * nullValueOnSwap instead. The returned LiveData stays bound to the manager held when it was
 * created. Once swap installs a different manager, that LiveData emits null rather than switching
 * over, so callers must request a fresh LiveData.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.unit.DalronorUnit
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.model.Booking as CoreBooking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.core.Koin
import org.threeten.bp.LocalDate

internal class BookingManagerDecorator(first: BookingManager) : AbstractDecorator<BookingManager>(first), BookingManager {

  /**
   * Example: schedules requested before a swap deliver the old manager's data. After swap(koin)
   * installs another manager, observers of this same LiveData receive null.
   */
  override fun getSchedulesLiveData(from: LocalDate, to: LocalDate, iotUnit: IotUnit?) =
    nullValueOnSwap { it.getSchedulesLiveData(from, to, iotUnit) }

  override fun createBookingLiveData(iotUnit: IotUnit, startsAt: Long, endsAt: Long?) =
    nullValueOnSwap { it.createBookingLiveData(iotUnit, startsAt, endsAt) }

  override fun createBookingInClusterLiveData(unitOrClusterId: String, startsAt: Long) =
    nullValueOnSwap { it.createBookingInClusterLiveData(unitOrClusterId, startsAt) }

  override fun endBookingNowLiveData(booking: CoreBooking) =
    nullValueOnSwap { it.endBookingNowLiveData(booking) }

  /**
   * The getter builds a new wrapped LiveData on each read, so every access calls the held
   * manager's myBookingsLiveData again.
   */
  override val myBookingsLiveData: LiveData<Response<List<CoreBooking>, Void?>>
    get() = nullValueOnSwap { it.myBookingsLiveData }

  /**
   * koin.get throws if no BookingManager is registered, and the current manager then stays in
   * place.
   */
  override fun swap(koin: Koin) = swap(koin.get<BookingManager>())

  override suspend fun getBookableParameters(unitId: String): Result<BookableParams> = instance().getBookableParameters(unitId)

  override suspend fun getBookableUnits(
    parentUnitId: String,
    pageConfig: PageConfig,
    endsAfter: String
  ): Result<Paged<DalronorUnit.BookableUnit>> = instance().getBookableUnits(parentUnitId, pageConfig, endsAfter)

  override suspend fun getBookings(
    endsAfter: String,
    startsBefore: String,
    pageConfig: PageConfig
  ): Result<Paged<Booking>> = instance().getBookings(endsAfter, startsBefore, pageConfig)

  override suspend fun getSchedules(
    unitId: String,
    endsAfter: String,
    startsBefore: String,
    pageConfig: PageConfig
  ): Result<Paged<TimePeriod>> = instance().getSchedules(unitId, endsAfter, startsBefore, pageConfig)

  override suspend fun createBooking(
    unitId: String,
    startsAt: String,
    endsAt: String,
    uniqueRequestId: String
  ): Result<Booking> = instance().createBooking(unitId, startsAt, endsAt, uniqueRequestId)

  override suspend fun removeBooking(id: String) = instance().removeBooking(id)
}
