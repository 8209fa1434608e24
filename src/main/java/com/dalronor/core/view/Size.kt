/*
 * Holds the outline path strings and their size for one view size, and builds the clipping outline
 * for each hardware type.
 */
package com.dalronor.core.view

import android.view.ViewOutlineProvider

import com.dalronor.smartspaces.sdk.model.IotUnit

abstract class Size {

    abstract val cylinderOutlinePath: String

    abstract val gatewayOutlinePath: String

    abstract val outlineWidth: Float

    abstract val outlineHeight: Float

    /**
     * Both cases share the same width and height, so the two paths must be drawn in the same
     * coordinate space.
     */
    fun getOutlineProvider(hardwareType: IotUnit.HardwareType): ViewOutlineProvider {
        // The when has no else branch, so a new hardware type must get its own case here.
        return when (hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> VectorPathOutlineProvider.of(
                gatewayOutlinePath,
                outlineWidth,
                outlineHeight
            )
            IotUnit.HardwareType.BLUE_ID -> VectorPathOutlineProvider.of(
                cylinderOutlinePath,
                outlineWidth,
                outlineHeight
            )
        }
    }
}
