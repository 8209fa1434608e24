package com.dalronor.smartspaces.domain.schedule

/**
 * A booked period of a unit (ISO-8601, no end while the booking lasts until ended), and whether
 * the signed-in user booked it.
 */
data class TimePeriod(val startsAt: String, val endsAt: String?, val isOwnBooking: Boolean)
