package com.dalronor.smartspaces.domain.booking

/**
 * A booking of the signed-in user, with its unit's name; times are ISO-8601, no end while it lasts
 * until ended.
 */
data class Booking(val id: String, val unitId: String, val startsAt: String, val endsAt: String?, val unitName: String?)
