/*
 * Schedule use cases. Fetching a unit's booked periods needs the signed-in user's id so the
 * repository can mark own bookings, while bookable parameters go straight to the repository.
 */
package com.dalronor.smartspaces.domain.schedule.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.BookableParams
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.domain.user.internal.UserRepository

internal interface GetScheduleUseCase {
    suspend fun execute(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<TimePeriod>>
}

/**
 * Asks for the signed-in user first, so that the user's own periods are marked.
 */
internal class GetScheduleUseCaseImpl(
    private val scheduleRepository: ScheduleRepository,
    private val userRepository: UserRepository
) : GetScheduleUseCase {
    /**
     * If the user lookup fails, that Error is returned and the schedule is never requested.
     * Otherwise the user's id is passed as userId, and the other arguments go through unchanged.
     */
    override suspend fun execute(unitId: String, endsAfter: String, startsBefore: String, pageConfig: PageConfig) =
        when (val user = userRepository.getUser()) {
            is Result.Error -> user
            is Result.Success -> scheduleRepository.getSchedules(unitId, user.data.id, endsAfter, startsBefore, pageConfig)
        }
}

internal interface GetBookableParametersUseCase {
    suspend fun execute(unitId: String): Result<BookableParams>
}

internal class GetBookableParametersUseCaseImpl(private val scheduleRepository: ScheduleRepository) : GetBookableParametersUseCase {
    /**
     * The repository call takes no user id, so no user lookup happens first.
     */
    override suspend fun execute(unitId: String) = scheduleRepository.getBookableParameters(unitId)
}
