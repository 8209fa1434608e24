package com.dalronor.smartspaces.domain.booking.internal

/**
 * The backend's bookings. It declares no members yet: the use cases that would call them are not part
 * of the SDK here.
 */
internal interface BookingRepository
