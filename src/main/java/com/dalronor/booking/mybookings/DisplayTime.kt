package com.dalronor.booking.mybookings

import android.content.Context
import android.text.format.DateFormat
import com.dalronor.smartspaces.domain.booking.Booking
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Times as the user reads them, in the device's zone and its 12 or 24 hour clock.
 */
class DisplayTime(private val context: Context) {

    private val date = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    fun time(instant: Instant): String =
        DateTimeFormatter.ofPattern(if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a")
            .format(instant.atZone(ZoneId.systemDefault()))

    /** The day and the times of a period; an open end shows as a dash alone. */
    fun period(startsAt: Instant, endsAt: Instant?): String =
        "${date.format(startsAt.atZone(ZoneId.systemDefault()))} ${time(startsAt)} – ${endsAt?.let(::time) ?: ""}".trimEnd()

    fun toViewItem(booking: Booking): BookingViewItem {
        val startsAt = Instant.parse(booking.startsAt)
        val endsAt = booking.endsAt?.let(Instant::parse)
        return BookingViewItem(booking.id, booking.unitId, booking.unitName, startsAt.toEpochMilli(), endsAt?.toEpochMilli(), period(startsAt, endsAt))
    }
}
