package com.dalronor.doors

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.dalronor.smartspaces.sdk.model.Openable

/**
 * The global actions of xml/doors_navigation_graph, written by hand as the build has no Safe Args.
 */
class DoorsNavigationGraphDirections private constructor() {

    private data class Directions(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        /** The opening of a unit (v1): the openable, or else the unit's id. */
        fun toOpenDoorFragment(openable: Openable?, unitId: String?): NavDirections =
            Directions(R.id.toOpenDoorFragment, bundleOf("openable" to openable, "unitId" to unitId))

        /** The opening of an access point (v2). */
        fun toOpenDoorFragment2(accessPointId: String): NavDirections =
            Directions(R.id.toOpenDoorFragment2, bundleOf("accessPointId" to accessPointId))
    }
}
