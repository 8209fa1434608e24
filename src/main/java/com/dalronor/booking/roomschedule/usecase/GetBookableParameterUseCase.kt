/*
 * Fetches a unit's booking parameters, such as its shortest booking length, as a Result.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.booking.BookableParams

interface GetBookableParameterUseCase {
    suspend fun execute(unitId: String): Result<BookableParams>
}
