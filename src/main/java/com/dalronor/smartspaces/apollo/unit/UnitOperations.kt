/*
 * Defines three unit queries as SimpleOperation subclasses. Each passes a hand-written query
 * document, its operation name, a map of variables and a reader lambda that walks the answer from
 * unit down to the wanted object through the obj, page and objects helpers. Each also implements
 * Query over SimpleOperation.Data, so the Apollo client can run it. The result types are nullable,
 * and callers such as orMissing turn a null value into an error. A null first or after still goes
 * into the variable map, with a null value.
 */
package com.dalronor.smartspaces.apollo.unit

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.ResponseReader
import com.dalronor.smartspaces.apollo.Page
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.int
import com.dalronor.smartspaces.apollo.obj
import com.dalronor.smartspaces.apollo.objects
import com.dalronor.smartspaces.apollo.page
import com.dalronor.smartspaces.apollo.string
import com.dalronor.smartspaces.domain.booking.BookableParams

/**
 * A booked period of a unit and the id of the user who booked it.
 */
class Period(val startsAt: String, val endsAt: String?, val userId: String?)

/**
 * A unit under a parent, with its booked periods.
 */
class ChildUnit(val id: String, val name: String?, val schedules: List<Period>)

/**
 * The selection for one period, shared by two queries. readPeriod reads these same names, so a
 * field added here must also be read there.
 */
private const val PERIOD_FIELDS = "__typename startsAt endsAt userId"
/**
 * The paging selection added to each paged connection. It supplies the hasNextPage and endCursor
 * that Page carries and that paged passes on to Paged.
 */
private const val PAGE_INFO = "pageInfo { __typename hasNextPage endCursor }"

/**
 * startsAt is asserted with !!, so a period without it makes the reader throw. endsAt and userId
 * stay null when the answer leaves them out.
 */
private fun readPeriod(reader: ResponseReader) = Period(reader.string("startsAt")!!, reader.string("endsAt"), reader.string("userId"))

/**
 * The periods of a unit overlapping endsAfter..startsBefore, [first] of them after the cursor [after].
 */
class GetSchedulesQuery(unitId: String, endsAfter: String, startsBefore: String, first: Int?, after: String?) :
    SimpleOperation<Page<Period>?>(
        "query GetSchedules(\$unitId: ID!, \$endsAfter: String!, \$startsBefore: String!, \$first: Int, \$after: String) { " +
            "unit(id: \$unitId) { __typename schedules(endsAfter: \$endsAfter, startsBefore: \$startsBefore, first: \$first, after: \$after) { " +
            "__typename nodes { $PERIOD_FIELDS } $PAGE_INFO } } }",
        "GetSchedules",
        mapOf("unitId" to unitId, "endsAfter" to endsAfter, "startsBefore" to startsBefore, "first" to first, "after" to after),
        { reader -> reader.obj("unit") { it.obj("schedules") { schedules -> schedules.page(::readPeriod) } } }
    ), Query<SimpleOperation.Data<Page<Period>?>, SimpleOperation.Data<Page<Period>?>, Operation.Variables>

/**
 * Reads the unit's booking limits into BookableParams. All three numbers are asserted with !!, so
 * a bookableParameters object missing any of them throws. The result as a whole stays nullable
 * through obj.
 */
class GetBookableParametersQuery(unitId: String) :
    SimpleOperation<BookableParams?>(
        "query GetBookableParameters(\$unitId: ID!) { unit(id: \$unitId) { __typename " +
            "bookableParameters { __typename minDurationMinutes maxDurationMinutes maxDaysInAdvance } } }",
        "GetBookableParameters",
        mapOf("unitId" to unitId),
        { reader ->
            reader.obj("unit") { unit ->
                unit.obj("bookableParameters") { BookableParams(it.int("minDurationMinutes")!!, it.int("maxDurationMinutes")!!, it.int("maxDaysInAdvance")!!) }
            }
        }
    ), Query<SimpleOperation.Data<BookableParams?>, SimpleOperation.Data<BookableParams?>, Operation.Variables>

/**
 * The bookable units under a parent, [first] of them after the cursor [after], each with its
 * periods ending after [endsAfter].
 */
class GetBookableUnitsQuery(parentUnitId: String, endsAfter: String, first: Int?, after: String?) :
    SimpleOperation<Page<ChildUnit>?>(
        "query GetBookableUnits(\$parentUnitId: ID!, \$endsAfter: String!, \$first: Int, \$after: String) { " +
            "unit(id: \$parentUnitId) { __typename bookableChildren(first: \$first, after: \$after) { __typename " +
            "nodes { __typename id name schedules(endsAfter: \$endsAfter) { __typename nodes { $PERIOD_FIELDS } } } $PAGE_INFO } } }",
        "GetBookableUnits",
        mapOf("parentUnitId" to parentUnitId, "endsAfter" to endsAfter, "first" to first, "after" to after),
        { reader ->
            reader.obj("unit") { unit ->
                unit.obj("bookableChildren") { children ->
                    children.page { ChildUnit(it.string("id")!!, it.string("name"), it.obj("schedules") { schedules -> schedules.objects("nodes", ::readPeriod) }.orEmpty()) }
                }
            }
        }
    ), Query<SimpleOperation.Data<Page<ChildUnit>?>, SimpleOperation.Data<Page<ChildUnit>?>, Operation.Variables>
