/*
 * Passes each call on to its use case, turning the window's instants into ISO-8601 strings with
 * Instant.toString.
 */
package com.dalronor.booking.roomschedule

import com.dalronor.booking.roomschedule.usecase.GetBookableParameterUseCase
import com.dalronor.booking.roomschedule.usecase.GetSchedulesUseCase
import org.threeten.bp.Instant

class RoomScheduleRepositoryImpl(
    private val getSchedulesUseCase: GetSchedulesUseCase,
    private val getBookableParameterUseCase: GetBookableParameterUseCase
) : RoomScheduleRepository {

    override suspend fun getBookableParameters(unitId: String) = getBookableParameterUseCase.execute(unitId)

    /**
     * from becomes the use case's endsAfter and to becomes its startsBefore. A period therefore
     * matches when it ends after from and starts before to, that is, when it overlaps the window.
     */
    override suspend fun getSchedules(unitId: String, from: Instant, to: Instant) =
        getSchedulesUseCase.execute(unitId, from.toString(), to.toString())
}
