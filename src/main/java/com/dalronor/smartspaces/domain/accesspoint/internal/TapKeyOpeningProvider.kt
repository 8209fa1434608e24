/*
 * Fixes the scan type to BleScan.Tapkey and the exploration to its Tapkey variant, so
 * getAndUpdateNearbyAccessPoints handles only Tapkey data; opening and the responsibility check
 * stay abstract.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import kotlin.reflect.KClass

abstract class TapKeyOpeningProvider : OpeningProvider<BleScan.Tapkey, InternalAccessPoint.NearbyExploration.Tapkey>() {
    override val bleScanClass: Class<BleScan.Tapkey>
        get() = BleScan.Tapkey::class.java

    override val nearbyExplorationClass: KClass<InternalAccessPoint.NearbyExploration.Tapkey>
        get() = InternalAccessPoint.NearbyExploration.Tapkey::class
}
