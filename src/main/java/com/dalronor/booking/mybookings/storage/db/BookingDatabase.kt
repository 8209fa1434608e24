package com.dalronor.booking.mybookings.storage.db

import androidx.room.RoomDatabase

/**
 * Room database whose only exposed access point is the booking DAO.
 */
abstract class BookingDatabase : RoomDatabase() {
    abstract fun bookingDao(): BookingDao
}
