/*
 * Builds the Koin module for the booking feature: three view models, a Room DAO, and the
 * repositories and use cases behind them. Each bare get() is resolved by type from whatever
 * definitions are loaded, so a missing binding fails only when the dependent object is first
 * created. Definitions declared with single are built once and shared; those declared with factory
 * give a new instance on each resolution.
 */
package com.dalronor.booking.koin

import androidx.room.Room
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.MyBookingsViewModel
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.booking.mybookings.storage.BookingRepositoryImpl
import com.dalronor.booking.mybookings.storage.db.BookingBoundaryCallbackFactory
import com.dalronor.booking.mybookings.storage.db.BookingDatabase
import com.dalronor.booking.roomschedule.RoomScheduleRepository
import com.dalronor.booking.roomschedule.RoomScheduleRepositoryImpl
import com.dalronor.booking.roomschedule.RoomScheduleViewModel
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCase
import com.dalronor.booking.roomschedule.usecase.CreateBookingUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCase
import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCase
import com.dalronor.booking.roomschedule.usecase.GetNearbyIotUnitUseCaseImpl
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCase
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCaseImpl
import com.dalronor.booking.roomselection.RoomSelectionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import org.threeten.bp.LocalDate

object BookingModule {

    /**
     * Creates a new Module definition on every call.
     */
    fun module(): Module {
        return module {
            viewModel {
                MyBookingsViewModel(
                    get(),
                    get(),
                    get(),
                    get()
                )
            }

            viewModel {
                RoomSelectionViewModel(
                    get(),
                    get(),
                    get(),
                    get()
                )
            }

            // The date and unit id are not held by the container: callers must pass them as
            // parameters when requesting this view model, in this order, because the destructuring
            // is positional.
            viewModel { (localDate: LocalDate, unitId: String) ->
                RoomScheduleViewModel(
                    localDate,
                    unitId,
                    get(),
                    get(),
                    get(),
                    get()
                )
            }

            // The first get() must resolve an Android Context for Room's builder. Only the DAO is
            // registered, so other definitions can ask for the DAO but not for the database.
            // Because this is a single, the database named booking-database is built once.
            single {
                Room
                    .databaseBuilder(
                        get(),
                        BookingDatabase::class.java, "booking-database"
                    ).build()
                    .bookingDao()
            }

            single {
                DisplayTime(
                    get()
                )
            }

            // As a single, the four dependencies are resolved once and kept for the life of the
            // Koin context.
            single {
                BookingBoundaryCallbackFactory(
                    get(),
                    get(),
                    get(),
                    get()
                )
            }

            factory<GetSchedulesUseCase> {
                GetSchedulesUseCaseImpl(
                    get()
                )
            }

            factory<GetBookableParameterUseCase> {
                GetBookableParameterUseCaseImpl(
                    get()
                )
            }

            factory<CreateBookingUseCase> {
                CreateBookingUseCaseImpl(
                    get()
                )
            }

            factory<RoomScheduleRepository> {
                RoomScheduleRepositoryImpl(
                    get(),
                    get()
                )
            }

            // Unlike RoomScheduleRepository, this repository is a single, so every class that
            // depends on it shares one instance.
            single<BookingRepository> {
                BookingRepositoryImpl(
                    get()
                )
            }

            factory<GetNearbyIotUnitUseCase> {
                GetNearbyIotUnitUseCaseImpl(
                    get()
                )
            }
        }
    }
}
