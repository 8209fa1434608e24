/*
 * Tapkey opening provider: it claims access points that carry a nearby exploration type and hands
 * opening to the open use case. It also marks access points as nearby when a BLE scan matches
 * their lock. For nearby matching, it asks the facade for the lock id in the current scan result
 * and compares that id with each access point's Tapkey physical lock id.
 */
package com.dalronor.tapkey.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCase

class TapKeyOpeningProviderImpl(
    private val openTapkeyUseCase: OpenTapkeyUseCase,
    private val tapkeyFacade: TapkeyFacade
) : TapKeyOpeningProvider() {

    override fun isResponsible(accessPoint: AccessPoint): Boolean {
        // Assumes every access point passed in is an InternalAccessPoint, and any non-null
        // exploration type, whatever its kind, makes this provider responsible.
        return (accessPoint as InternalAccessPoint).nearbyExplorationType != null
    }

    override suspend fun open(accessPoint: AccessPoint): Result<Unit> {
        return openTapkeyUseCase.execute(accessPoint)
    }

    private fun physicalLockId(accessPoint: InternalAccessPoint): Hex? {
        return with (accessPoint) {
            // Only a Tapkey exploration yields a lock id. Other or absent types give null, which
            // never equals the non-null scanned id checked below.
            when(val explorationType = nearbyExplorationType) {
                is InternalAccessPoint.NearbyExploration.Tapkey -> explorationType.physicalLockIdHex
                else -> null
            }
        }
    }

    /**
     * When the facade finds no lock id in the scan, the input list is returned unchanged.
     * Otherwise, each access point whose Tapkey lock id matches gets the scan's device and average
     * distance.
     */
    override fun updateNearbyStatus(
        bleScan: BleScan.Tapkey,
        accessPoints: List<InternalAccessPoint>): List<AccessPoint> {
        var accessPointsResult = accessPoints

        val physicalLockId = tapkeyFacade.getLockId(scanResult = bleScan.currentScanResult)
        if (physicalLockId != null) {
            accessPointsResult = accessPointsResult.map {
                // Compared with ==. For example, if the scanned id matches one of three access
                // points, only that one is updated and the other two are returned as they were.
                if (physicalLockId(it) == physicalLockId) {
                    // copy keeps every other field and only replaces nearby with the scan's device
                    // and average distance.
                    it.copy(nearby = Nearby(
                        bleScan.currentScanResult.device,
                        bleScan.averageDistance
                    ))
                } else {
                    it
                }
            }
        }
        return accessPointsResult
    }
}
