/*
 * Builds the booking creation use case for Koin from a repository resolved out of the scope that
 * requests it.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCaseImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateBookingUseCaseDefinition : (Scope, DefinitionParameters) -> CreateBookingUseCase {
    /**
     * Definition parameters are ignored, and if no repository binding exists, the get call fails
     * at resolution.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters): CreateBookingUseCase =
        CreateBookingUseCaseImpl(scope.get<BookingRepository>())
}
