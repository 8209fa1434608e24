/*
 * Produces a RemoveBookingUseCase for Koin by wrapping the scope's BookingRepository in
 * RemoveBookingUseCaseImpl.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCaseImpl
import org.koin.core.scope.Scope

internal object RemoveBookingUseCaseSingle : (Scope, org.koin.core.parameter.DefinitionParameters) -> RemoveBookingUseCase {
    override operator fun invoke(
        scope: Scope,
        params: org.koin.core.parameter.DefinitionParameters,
    ): RemoveBookingUseCase {
        // The block body with an explicit return builds what an expression body would: one lookup
        // and one new instance per call.
        return RemoveBookingUseCaseImpl(scope.get<BookingRepository>(BookingRepository::class, null, null))
    }
}
