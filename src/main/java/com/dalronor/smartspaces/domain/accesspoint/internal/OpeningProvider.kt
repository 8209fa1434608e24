/*
 * Base for opening providers: each subclass names the BLE scan type and nearby-exploration type it
 * handles, opens the access points it is responsible for, and recomputes nearby status from scans.
 * getAndUpdateNearbyAccessPoints takes the access points grouped under this provider's exploration
 * class and keeps those that carry that exploration. It then passes them through
 * updateNearbyStatus once for each scan of this provider's type.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import kotlin.reflect.KClass

abstract class OpeningProvider<B : BleScan, N : InternalAccessPoint.NearbyExploration> {

    abstract val bleScanClass: Class<B>

    abstract val nearbyExplorationClass: KClass<N>

    abstract suspend fun open(accessPoint: AccessPoint): Result<Unit>

    /**
     * updates the contained [NearbyExploration] with the current scan data and
     * returns which access points are now considered nearby by the source.
     */
    abstract fun updateNearbyStatus(
        bleScan: B,
        accessPoints: List<InternalAccessPoint>
    ): List<AccessPoint>

    abstract fun isResponsible(accessPoint: AccessPoint): Boolean

    /**
     * Looks the exploration up by this provider's class; null means the access point has no
     * exploration of this provider's type.
     */
    val InternalAccessPoint.nearbyExplorationType: InternalAccessPoint.NearbyExploration?
        get() = nearbyExplorationMap[nearbyExplorationClass]

    fun getAndUpdateNearbyAccessPoints(
        accessPointNearbyTypeMap: Map<KClass<out InternalAccessPoint.NearbyExploration>, List<InternalAccessPoint>>,
        bleScans: List<BleScan>
    ): List<AccessPoint> {
        val accessPoints = accessPointNearbyTypeMap[nearbyExplorationClass] ?: emptyList()
        if (accessPoints.isEmpty()) {
            return emptyList()
        }

        // The map key alone does not guarantee the exploration entry, so access points without one
        // are dropped before any scan is applied.
        val filtered = accessPoints.filter { it.nearbyExplorationType != null }
        if (filtered.isEmpty()) {
            return emptyList()
        }

        // With no scans, or none of bleScanClass, the filtered list is returned as nearby without
        // calling updateNearbyStatus.
        return if (bleScans.isEmpty()) {
            filtered
        } else {
            val scans = bleScans.filterIsInstance(bleScanClass)
            // With two Tapkey scans, the list returned for the first scan is the input for the
            // second, and only the second result is returned. Each result is cast to
            // InternalAccessPoint.
            if (scans.isEmpty()) {
                filtered
            } else {
                // each scan updates the list the scans before it left, so every access point
                // appears once.
                scans.fold(filtered) { accessPoints, scan ->
                    updateNearbyStatus(scan, accessPoints).map { it as InternalAccessPoint }
                }
            }
        }
    }
}
