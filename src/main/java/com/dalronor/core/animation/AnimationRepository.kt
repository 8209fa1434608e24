package com.dalronor.core.animation

interface AnimationRepository {

    /**
     * True when the user chose to remove animations in the app or animations are off in the
     * system settings.
     */
    fun removeAnimations(): Boolean

    fun setRemoveAnimations(removeAnimations: Boolean)

    /**
     * Whether the system settings offer their own switch to remove animations.
     */
    val systemSettingsSupportRemoveAnimations: Boolean
}
