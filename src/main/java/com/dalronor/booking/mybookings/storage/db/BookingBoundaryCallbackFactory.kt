/*
 * Builds paging boundary callbacks for booking lists. It holds the shared repository, booking
 * manager, page config and display time, so each caller supplies only the values for its own
 * request.
 */
package com.dalronor.booking.mybookings.storage.db

import androidx.paging.PagedList
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class BookingBoundaryCallbackFactory(
    private val bookingRepository: BookingRepository,
    private val bookingManager: BookingManager,
    private val pageConfig: PagedList.Config,
    private val displayTime: DisplayTime
) {
    /**
     * Each call makes a new callback for the given endsAfter value, scope and error handler. Only
     * pageSize is taken from the config, and the callback gets the dispatcher that
     * BackgroundDispatcher.getBackground returns.
     */
    fun create(
        endsAfter: String,
        coroutineScope: CoroutineScope,
        errorCallback: (Throwable) -> Unit
    ) = BookingBoundaryCallback(
        bookingRepository,
        bookingManager,
        endsAfter,
        pageConfig.pageSize,
        coroutineScope,
        displayTime,
        errorCallback,
        BackgroundDispatcher.getBackground(Dispatchers)
    )
}
