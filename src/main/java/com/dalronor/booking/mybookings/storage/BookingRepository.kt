/*
 * Declares how booking view items are stored: suspending inserts and deletes, plus a read side
 * that paging loads page by page.
 */
package com.dalronor.booking.mybookings.storage

import androidx.paging.DataSource
import com.dalronor.booking.mybookings.BookingViewItem

interface BookingRepository {
    suspend fun add(bookingItem: BookingViewItem)
    suspend fun addAll(bookings: List<BookingViewItem>)
    suspend fun remove(bookingItem: BookingViewItem)
    suspend fun removeAll()
    fun getAll(): DataSource.Factory<Int, BookingViewItem>
}
