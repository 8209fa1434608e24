/*
 * Runs the booking queries and mutations through GraphQlDataSource and returns Result values.
 * orMissing turns an answer whose payload is absent into an error that names what is missing.
 * paged converts GraphQL pages into the domain Paged type.
 */
package com.dalronor.smartspaces.backend.booking

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.Page
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.booking.CreateBookingMutation
import com.dalronor.smartspaces.apollo.booking.GetBookingsQuery
import com.dalronor.smartspaces.apollo.booking.RemoveBookingMutation
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.Paged
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository

/**
 * The GraphQL side of BookingRepository. Bookings change, so every query asks the backend.
 */
internal class BookingRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : BookingRepository {

    /**
     * pageConfig.key is the cursor to continue after, and itemsPerPage is the page size. The nodes
     * are already Booking values, so the identity lambda only repackages the page.
     */
    override suspend fun getBookings(endsAfter: String, startsBefore: String, pageConfig: PageConfig): Result<Paged<Booking>> =
        graphQlDataSource.query(GetBookingsQuery(endsAfter, startsBefore, pageConfig.itemsPerPage, pageConfig.key), false)
            .orMissing("bookings").mapData { it.paged { booking -> booking } }

    /**
     * Sends uniqueRequestId along with the mutation. Returns the created booking, or an error when
     * the answer lacks it.
     */
    override suspend fun createBooking(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String): Result<Booking> =
        graphQlDataSource.mutate(CreateBookingMutation(unitId, startsAt, endsAt, uniqueRequestId)).orMissing("booking")

    /**
     * Only the presence of the removed booking matters; mapToUnit drops its value.
     */
    override suspend fun removeBooking(id: String): Result<Unit> =
        graphQlDataSource.mutate(RemoveBookingMutation(id)).orMissing("removed booking").mapToUnit()
}

/**
 * The operation's value, or an error where the answer leaves it out without sending errors.
 */
internal fun <T> Result<SimpleOperation.Data<T?>>.orMissing(what: String): Result<T> = when (this) {
    is Result.Success -> data.value?.let { Result.Success(it) } ?: Result.Error("GraphQL answer without $what")
    is Result.Error -> this
}

/**
 * Maps each node in order and copies hasNextPage and endCursor unchanged. An empty page gives an
 * empty list.
 */
internal fun <T, R> Page<T>.paged(map: (T) -> R) = Paged(nodes.map(map), hasNextPage, endCursor)
