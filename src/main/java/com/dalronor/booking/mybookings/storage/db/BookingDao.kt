/*
 * Holds the Room queries over the bookings table that the repository delegates to.
 */
package com.dalronor.booking.mybookings.storage.db

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalronor.booking.mybookings.BookingViewItem

@Dao
interface BookingDao {
    /**
     * REPLACE makes an insert whose primary key already exists overwrite the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(bookingItem: BookingViewItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addAll(bookings: List<BookingViewItem>)

    @Delete
    suspend fun remove(bookingItem: BookingViewItem)

    @Query("DELETE FROM bookings")
    suspend fun removeAll()

    /**
     * Sorting by id after startsAt keeps bookings with equal start times in a fixed order across
     * page loads.
     */
    @Query("SELECT * FROM bookings ORDER BY startsAt, id")
    fun getAll(): DataSource.Factory<Int, BookingViewItem>
}
