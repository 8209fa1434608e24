/*
 * Gathers all of a unit's booked periods in a time window into one list by reading the
 * BookingManager page after page.
 */
package com.dalronor.booking.roomschedule.usecase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.schedule.TimePeriod
import com.dalronor.smartspaces.sdk.BookingManager

internal class GetSchedulesUseCaseImpl(
    private val bookingManager: BookingManager
) : GetSchedulesUseCase {

    override suspend fun execute(unitId: String, endsAfter: String, startsBefore: String): Result<List<TimePeriod>> {
        val periods = mutableListOf<TimePeriod>()
        var key: String? = null
        // The first request goes out without a key. Each page's next key is then followed until it
        // is null.
        do {
            when (val page = bookingManager.getSchedules(unitId, endsAfter, startsBefore, PageConfig(null, key))) {
                is Result.Success -> {
                    periods += page.data.items
                    key = page.data.nextPageKey()
                }
                is Result.Error -> return page
            }
        } while (key != null)
        return Result.Success(periods)
    }
}
