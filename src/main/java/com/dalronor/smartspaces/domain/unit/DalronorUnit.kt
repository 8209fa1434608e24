package com.dalronor.smartspaces.domain.unit

import com.dalronor.smartspaces.domain.schedule.TimePeriod

sealed class DalronorUnit {
    abstract val id: String
    abstract val name: String?

    /**
     * A unit that can be booked, with its booked periods that end after the time asked for.
     */
    data class BookableUnit(override val id: String, override val name: String?, val schedules: List<TimePeriod>) : DalronorUnit()
}
