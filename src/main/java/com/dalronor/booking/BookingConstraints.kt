/*
 * Holds the latest bookable date, set one year after today when the object first loads.
 */
package com.dalronor.booking

import org.threeten.bp.LocalDate

internal object BookingConstraints {

    internal val MAX_BOOKABLE_DATE: LocalDate = LocalDate.now().plusYears(1)

}
