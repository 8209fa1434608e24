package com.dalronor.smartspaces.sdk.model

/**
 * One of the user's bookings; times in epoch milliseconds, no end while it lasts until ended. The
 * unit is null while the user's units are not (yet) known.
 */
data class Booking(val id: String, val iotUnit: IotUnit?, val startsAt: Long, val endsAt: Long?)
