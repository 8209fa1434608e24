/*
 * Asks the BookingManager for the unit's bookable parameters and returns its Result unchanged.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.smartspaces.sdk.BookingManager

internal class GetBookableParameterUseCaseImpl(
    private val bookingManager: BookingManager
) : GetBookableParameterUseCase {

    override suspend fun execute(unitId: String) = bookingManager.getBookableParameters(unitId)
}
