package com.dalronor.core.animation

interface RemoveAnimationsSystemSettingsDataSource {

    /**
     * True when the system animator duration scale is 0, which is what "Remove animations" sets.
     */
    fun animationsRemoved(): Boolean

    /**
     * Whether the system has a "Remove animations" accessibility switch.
     */
    val supportsRemoveAnimations: Boolean
}
