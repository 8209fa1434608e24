package com.dalronor.core.animation

/**
 * The user's in-app choice to remove animations.
 */
interface RemoveAnimationsDataSource {
    fun removeAnimations(): Boolean

    fun setRemoveAnimations(removeAnimations: Boolean)
}
