/*
 * Room database with the single bookings entity table; it exposes that table's DAO and does not
 * export its schema.
 */
package com.dalronor.booking.mybookings.storage.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dalronor.booking.mybookings.BookingViewItem

@Database(entities = [BookingViewItem::class], version = 1, exportSchema = false)
abstract class BookingDatabase : RoomDatabase() {
    abstract fun bookingDao(): BookingDao
}
