package com.dalronor.smartspaces.backend

/**
 * The backend seen by the booking manager. It declares no members yet: the booking manager that
 * would use them is not part of the SDK here.
 */
internal interface BackendBookingRepository
