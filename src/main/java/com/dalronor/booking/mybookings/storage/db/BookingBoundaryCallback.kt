package com.dalronor.booking.mybookings.storage.db

import androidx.paging.PagedList
import com.dalronor.booking.BookingConstraints
import com.dalronor.booking.mybookings.BookingViewItem
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.booking.mybookings.storage.BookingRepository
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.sdk.BookingManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.ZoneOffset

/**
 * Pages the user's bookings ending after [endsAfter] from the backend into the Room cache: the
 * first page when the cache is empty, the next one when the list reaches the end of the cache.
 */
class BookingBoundaryCallback(
    private val bookingRepository: BookingRepository,
    private val bookingManager: BookingManager,
    private val endsAfter: String,
    private val pageSize: Int,
    private val scope: CoroutineScope,
    private val displayTime: DisplayTime,
    private val errorCallback: (Throwable) -> Unit,
    private val dispatcher: CoroutineDispatcher
) : PagedList.BoundaryCallback<BookingViewItem>() {

    @Volatile private var loading = false
    @Volatile private var nextPageKey: String? = null
    @Volatile private var lastPageLoaded = false

    override fun onZeroItemsLoaded() {
        nextPageKey = null
        lastPageLoaded = false
        loadPage()
    }

    override fun onItemAtEndLoaded(itemAtEnd: BookingViewItem) {
        if (!lastPageLoaded) loadPage()
    }

    /**
     * The next page's key is known, and another page may be asked for, before this page's
     * bookings reach the cache: the list that the cache's change brings may reach its end at once.
     */
    private fun loadPage() {
        if (loading) return
        loading = true
        scope.launch {
            val startsBefore = BookingConstraints.MAX_BOOKABLE_DATE.atStartOfDay(ZoneOffset.UTC).toInstant().toString()
            val page = withContext(dispatcher) {
                val page = bookingManager.getBookings(endsAfter, startsBefore, PageConfig(pageSize, nextPageKey))
                page.onSuccess {
                    nextPageKey = it.nextPageKey()
                    lastPageLoaded = nextPageKey == null
                }
                loading = false
                page.onSuccess { bookingRepository.addAll(it.items.map(displayTime::toViewItem)) }
            }
            if (page is Result.Error) errorCallback(page.throwable)
        }
    }
}
