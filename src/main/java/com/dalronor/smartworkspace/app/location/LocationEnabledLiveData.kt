/*
 * Mirrors whether location is on. The value is read once at construction and again when
 * observation starts, to catch changes made while nothing was listening. While observed, each
 * providers-changed broadcast triggers another read.
 */
package com.dalronor.smartworkspace.app.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData

/**
 * Whether location is on, followed through PROVIDERS_CHANGED while observed.
 */
class LocationEnabledLiveData(
    private val context: Context,
    private val locationManager: LocationManager
) : LiveData<Boolean>(LocationManagerCompat.isLocationEnabled(locationManager)) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = update()
    }

    private fun update() {
        val enabled = LocationManagerCompat.isLocationEnabled(locationManager)
        // Assigns only on a real change, so repeated broadcasts do not wake observers.
        if (enabled != value) value = enabled
    }

    override fun onActive() {
        update()
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    /**
     * Must undo the registration made in onActive, which registers the receiver again on each
     * activation.
     */
    override fun onInactive() = context.unregisterReceiver(receiver)
}
