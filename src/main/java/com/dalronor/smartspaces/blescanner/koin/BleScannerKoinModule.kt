/*
 * Defines the Koin dependency graph for the BLE scanner layer. A data source created per request
 * sits on top of one shared advanced scanner. That scanner wraps the shared simple scanner and a
 * services detector built from three Bluetooth and location detectors. Koin resolves each
 * dependency lazily through get(), so the order of declarations does not matter. The time, handler
 * and build-version providers and the context have no definition here, so they must be registered
 * elsewhere in the same Koin application or resolution fails.
 */
package com.dalronor.smartspaces.blescanner.koin

import com.dalronor.smartspaces.blescanner.AdvancedBleScanner
import com.dalronor.smartspaces.blescanner.AdvancedBleScannerImpl
import com.dalronor.smartspaces.blescanner.BleScannerController
import com.dalronor.smartspaces.blescanner.BleScannerDataSourceImpl
import com.dalronor.smartspaces.blescanner.ScannerRestriction
import com.dalronor.smartspaces.blescanner.ScannerRestrictionImpl
import com.dalronor.smartspaces.blescanner.SimpleBleScanner
import com.dalronor.smartspaces.blescanner.SimpleBleScannerImpl
import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.blescanner.detector.ServicesDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationPermissionDetectorImpl
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetector
import com.dalronor.smartspaces.blescanner.detector.location.LocationServiceDetectorImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat

import org.koin.dsl.module

@Suppress("RemoveExplicitTypeArguments", "LocalVariableName")
object BleScannerKoinModule {
    /**
     * Each call builds a new Module, and its singletons are created on first request, not when the
     * module is loaded.
     */
    fun module() = module {
        single<AdvancedBleScanner> {
            AdvancedBleScannerImpl(
                simpleBleScanner = get(),
                servicesDetector = get()
            )
        }

        single<SimpleBleScanner> {
            SimpleBleScannerImpl(
                scanner = BluetoothLeScannerCompat.getScanner(),
                timeProvider = get(),
                scannerRestriction = get(),
                handlerProvider = get(),
                bluetoothServiceDetector = get()
            )
        }

        // The controller is the same instance as the simple scanner
        single<BleScannerController> {
            // Both bindings resolve to the one cached object, so calls made through the controller
            // act on the same scanner the advanced scanner wraps. This compiles only because
            // SimpleBleScanner is a subtype of BleScannerController.
            get<SimpleBleScanner>()
        }

        single<ServicesDetector> {
            ServicesDetectorImpl(
                bluetoothServiceDetector = get(),
                locationPermissionDetector = get(),
                locationServiceDetector = get()
            )
        }

        single<BluetoothServiceDetector> {
            BluetoothServiceDetectorImpl(
                context = get()
            )
        }

        single<LocationPermissionDetector> {
            LocationPermissionDetectorImpl(
                context = get()
            )
        }

        single<LocationServiceDetector> {
            LocationServiceDetectorImpl(
                context = get(),
                buildVersionProvider = get()
            )
        }

        // The factory gives each consumer its own data source, but all of them share the singleton
        // scanner, controller and detectors beneath it.
        factory<BleScannerDataSource> {
            BleScannerDataSourceImpl(
                advancedBleScanner = get(),
                bleScannerController = get(),
                servicesDetector = get(),
                timeProvider = get()
            )
        }

        // Created once and reused by the simple scanner, which requests it through get().
        single<ScannerRestriction> {
            ScannerRestrictionImpl(
                timeProvider = get(),
                buildVersionProvider = get()
            )
        }
    }
}
