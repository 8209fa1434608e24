/*
 * Declares the booking GraphQL operations as SimpleOperation subclasses. Each one passes a
 * document string, an operation name, a map of variables and a lambda that walks the response with
 * the obj, string and page helpers. The paged query and the create mutation share one booking
 * selection and one reader, so the selection and the reader must change together. GetBookingsQuery
 * puts first and after into its variable map even when they are null.
 */
package com.dalronor.smartspaces.apollo.booking

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.ResponseReader
import com.dalronor.smartspaces.apollo.Page
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.obj
import com.dalronor.smartspaces.apollo.page
import com.dalronor.smartspaces.apollo.string
import com.dalronor.smartspaces.domain.booking.Booking

/**
 * This string is inserted into both the GetBookings and CreateBooking documents, and readBooking
 * reads exactly these fields, so a field added here has no effect until readBooking reads it.
 */
private const val BOOKING_FIELDS = "__typename id unitId startsAt endsAt unit { __typename name }"

/**
 * id, unitId and startsAt go through !! and throw if absent. endsAt and the unit's name are passed
 * on as nullable, and the name comes from inside the nested unit object.
 */
private fun readBooking(reader: ResponseReader) =
    Booking(reader.string("id")!!, reader.string("unitId")!!, reader.string("startsAt")!!, reader.string("endsAt"), reader.obj("unit") { it.string("name") })

/**
 * The viewer's bookings overlapping endsAfter..startsBefore, [first] of them after the cursor [after].
 */
class GetBookingsQuery(endsAfter: String, startsBefore: String, first: Int?, after: String?) :
    SimpleOperation<Page<Booking>?>(
        "query GetBookings(\$endsAfter: String!, \$startsBefore: String!, \$first: Int, \$after: String) { viewer { __typename " +
            "bookings(endsAfter: \$endsAfter, startsBefore: \$startsBefore, first: \$first, after: \$after) { __typename " +
            "nodes { $BOOKING_FIELDS } pageInfo { __typename hasNextPage endCursor } } } }",
        "GetBookings",
        mapOf("endsAfter" to endsAfter, "startsBefore" to startsBefore, "first" to first, "after" to after),
        { reader -> reader.obj("viewer") { it.obj("bookings") { bookings -> bookings.page(::readBooking) } } }
    ), Query<SimpleOperation.Data<Page<Booking>?>, SimpleOperation.Data<Page<Booking>?>, Operation.Variables>

/**
 * Books [unitId]; a second request with the same [uniqueRequestId] gives the booking made first.
 */
class CreateBookingMutation(unitId: String, startsAt: String, endsAt: String, uniqueRequestId: String) :
    SimpleOperation<Booking?>(
        "mutation CreateBooking(\$unitId: ID!, \$startsAt: String!, \$endsAt: String!, \$uniqueRequestId: String!) { " +
            "createBooking(unitId: \$unitId, startsAt: \$startsAt, endsAt: \$endsAt, uniqueRequestId: \$uniqueRequestId) { " +
            "__typename booking { $BOOKING_FIELDS } } }",
        "CreateBooking",
        mapOf("unitId" to unitId, "startsAt" to startsAt, "endsAt" to endsAt, "uniqueRequestId" to uniqueRequestId),
        { reader -> reader.obj("createBooking") { it.obj("booking", ::readBooking) } }
    ), Mutation<SimpleOperation.Data<Booking?>, SimpleOperation.Data<Booking?>, Operation.Variables>

/**
 * Removes one of the viewer's bookings; the answer names the removed booking's id.
 */
class RemoveBookingMutation(id: String) :
    SimpleOperation<String?>(
        "mutation RemoveBooking(\$id: ID!) { removeBooking(id: \$id) { __typename id } }",
        "RemoveBooking",
        mapOf("id" to id),
        { reader -> reader.obj("removeBooking") { it.string("id") } }
    ), Mutation<SimpleOperation.Data<String?>, SimpleOperation.Data<String?>, Operation.Variables>
