/*
 * Implements the booking repository by passing every call unchanged to the Room DAO, so conflict
 * handling, ordering and paging all come from the DAO's queries.
 */
package com.dalronor.booking.mybookings.storage

import androidx.paging.DataSource
import com.dalronor.booking.mybookings.BookingViewItem
import com.dalronor.booking.mybookings.storage.db.BookingDao

class BookingRepositoryImpl(
    private val bookingDao: BookingDao
) : BookingRepository {
    override suspend fun add(bookingItem: BookingViewItem) {
        bookingDao.add(bookingItem)
    }

    override suspend fun addAll(bookings: List<BookingViewItem>) {
        bookingDao.addAll(bookings)
    }

    override suspend fun remove(bookingItem: BookingViewItem) {
        bookingDao.remove(bookingItem)
    }

    override suspend fun removeAll() {
        bookingDao.removeAll()
    }

    /**
     * Each DataSource this factory creates reads rows ordered by startsAt, then id.
     */
    override fun getAll(): DataSource.Factory<Int, BookingViewItem> =
        bookingDao.getAll()
}
