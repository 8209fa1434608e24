package com.dalronor.smartspaces.domain.booking

/**
 * How a unit may be booked: the shortest and longest booking, and how far ahead it may start.
 */
data class BookableParams(val minDurationMinutes: Int, val maxDurationMinutes: Int, val maxDaysInAdvance: Int)
