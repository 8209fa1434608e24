/*
 * Provides the bookings use case with a BookingRepository resolved from the scope. The definition
 * parameters are unused, and if no repository is registered, Koin throws when this use case is
 * requested.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCaseImpl
import org.koin.core.scope.Scope

internal object GetBookingsUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetBookingsUseCase {

    /**
     * Provides a [GetBookingsUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetBookingsUseCase =
        GetBookingsUseCaseImpl(scope.get<BookingRepository>())
}
