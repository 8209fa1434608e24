package com.dalronor.booking.mybookings.storage.db

import androidx.paging.DataSource
import com.dalronor.booking.mybookings.BookingViewItem

/**
 * Storage operations behind BookingRepository. Writes suspend, and reads return a paging factory.
 */
interface BookingDao {
    suspend fun add(bookingItem: BookingViewItem)

    suspend fun addAll(bookings: List<BookingViewItem>)

    suspend fun remove(bookingItem: BookingViewItem)

    suspend fun removeAll()

    fun getAll(): DataSource.Factory<Int, BookingViewItem>
}
