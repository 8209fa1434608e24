package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCaseImpl
import rd.a_2

/**
 * Builds RemoveBookingUseCaseImpl over the BookingRepository requested by class. It needs no other
 * dependency.
 */
internal object RemoveBookingUseCaseSingle : (a_2, od.a_2) -> RemoveBookingUseCase {
    /**
     * The declared return type exposes only the RemoveBookingUseCase interface.
     */
    override operator fun invoke(
        scope: a_2,
        params: od.a_2,
    ): RemoveBookingUseCase {
        return RemoveBookingUseCaseImpl(scope.h<BookingRepository>(BookingRepository::class, null, null))
    }
}
