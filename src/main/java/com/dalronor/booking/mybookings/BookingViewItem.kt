package com.dalronor.booking.mybookings

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One of the user's bookings as the list shows it and the Room cache keeps it; times in epoch
 * milliseconds, [time] the period as the user reads it.
 */
@Entity(tableName = "bookings")
data class BookingViewItem(
    @PrimaryKey val id: String,
    val unitId: String,
    val unitName: String?,
    val startsAt: Long,
    val endsAt: Long?,
    val time: String
)
