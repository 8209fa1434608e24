package com.dalronor.smartspaces.sdk.internal

import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.sdk.Refresh

/**
 * Has the backend fetch again what each Refresh names; the answers reach the observers of that
 * data.
 */
internal class RefreshHandler(private val backend: BackendInterface) : Refreshable {

    override fun refresh(refresh: List<Refresh>) = refresh.toSet().forEach {
        when (it) {
            Refresh.Units -> backend.refreshUnits()
            Refresh.Bookings -> backend.refreshMyBookings()
        }
    }
}
