/*
 * Combines three on/off flows (Bluetooth, location permission and location service) into a single
 * Ready or Disabled status.
 */
package com.dalronor.smartspaces.blescanner.detector

import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

interface ServicesDetector {
    fun state(): Flow<BleServicesStatus>
}

/** Ready while Bluetooth, the location permission and the location service are all on. */
class ServicesDetectorImpl(
    private val bluetoothServiceDetector: BluetoothServiceDetector,
    private val locationPermissionDetector: LocationPermissionDetector,
    private val locationServiceDetector: LocationServiceDetector
) : ServicesDetector {
    /**
     * combine emits only after each of the three flows has given a first value; after that, any
     * change recomputes the status. distinctUntilChanged drops a repeat: with two switches off,
     * turning one on gives Disabled again, and nothing is emitted.
     */
    override fun state(): Flow<BleServicesStatus> = combine(
        bluetoothServiceDetector.state(),
        locationPermissionDetector.state(),
        locationServiceDetector.state()
    ) { bluetooth, permission, location ->
        if (bluetooth && permission && location) BleServicesStatus.Ready else BleServicesStatus.Disabled
    }.distinctUntilChanged()
}
