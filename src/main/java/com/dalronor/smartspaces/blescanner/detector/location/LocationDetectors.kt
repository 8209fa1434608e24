/*
 * Report, as flows of booleans, whether fine location permission is granted and whether the
 * location service is on. The permission is polled, while the service follows the location mode
 * broadcast.
 */
package com.dalronor.smartspaces.blescanner.detector.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.dalronor.smartspaces.blescanner.detector.broadcastState
import com.dalronor.util.provider.BuildVersionProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow

interface LocationPermissionDetector {
    fun state(): Flow<Boolean>
}

/** No broadcast tells of a granted permission, so it is checked every second. */
class LocationPermissionDetectorImpl(private val context: Context) : LocationPermissionDetector {
    /**
     * Never completes on its own; it ends when its collector is cancelled at the delay.
     */
    override fun state(): Flow<Boolean> = flow {
        while (true) {
            // Only the fine permission is checked, so a coarse grant alone reads as false.
            emit(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            delay(1_000)
        }
    }.distinctUntilChanged()
}

interface LocationServiceDetector {
    fun state(): Flow<Boolean>
}

class LocationServiceDetectorImpl(
    private val context: Context,
    private val buildVersionProvider: BuildVersionProvider
) : LocationServiceDetector {
    override fun state() = context.broadcastState(LocationManager.MODE_CHANGED_ACTION) {
        // From Android 9 on, LocationManager answers directly, and a missing manager counts as
        // off.
        if (buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.P)) {
            context.getSystemService(LocationManager::class.java)?.isLocationEnabled == true
        } else {
            // Earlier versions read the secure setting; a missing value defaults to 0, which is
            // LOCATION_MODE_OFF, so it reads as off.
            @Suppress("DEPRECATION")
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, 0) != Settings.Secure.LOCATION_MODE_OFF
        }
    }
}
