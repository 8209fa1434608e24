package com.dalronor.smartspaces.sdk.internal.booking

import com.dalronor.observable.Cancellation
import com.dalronor.observable.MediatorObservableData
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.Booking
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.threeten.bp.Instant

/**
 * Keeps the user's units, parsed, from the backend until [cancellation] is cancelled; a booking of
 * a unit not (yet) among them gets no unit. Times become epoch milliseconds.
 */
internal class BookingMapperImpl(
    backend: BackendInterface,
    private val unitParser: UnitParser,
    cancellation: Cancellation
) : BookingMapper {

    private val units = MutableObservableData<Map<String, IotUnit>>()

    init {
        Transformations.observeNotNull(Transformations.map(backend.units) { it?.data }, cancellation) { beUnits ->
            units.value = beUnits.associate { it.id to unitParser.parse(it) }
        }
    }

    // Response.map hands null data (EXECUTING without data, FAIL) to the mapper too.
    override fun map(bookings: ObservableData<Response<List<BeBooking>, Void>?>): ObservableData<Response<List<Booking>, Void?>?> {
        val result = MediatorObservableData<Response<List<Booking>, Void?>?>()
        val update: (Any?) -> Unit = { result.value = bookings.value.map { list: List<BeBooking>? -> list?.map(::map) } }
        result.addSource(bookings, update)
        result.addSource(units, update)
        return result
    }

    override fun map(booking: BeBooking) = Booking(
        booking.id!!,
        units.value?.get(booking.attributes.unitId),
        Instant.parse(booking.attributes.startsAt).toEpochMilli(),
        booking.attributes.endsAt?.let { Instant.parse(it).toEpochMilli() }
    )
}
