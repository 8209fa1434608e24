package com.dalronor.core.animation

class AnimationRepositoryImpl(
    private val removeAnimationsDataSource: RemoveAnimationsDataSource,
    private val systemSettingsDataSource: RemoveAnimationsSystemSettingsDataSource
) : AnimationRepository {

    /**
     * The system setting wins: with animations off there, turning the app switch off changes
     * nothing.
     */
    override fun removeAnimations(): Boolean =
        removeAnimationsDataSource.removeAnimations() || systemSettingsDataSource.animationsRemoved()

    override fun setRemoveAnimations(removeAnimations: Boolean) {
        removeAnimationsDataSource.setRemoveAnimations(removeAnimations)
    }

    override val systemSettingsSupportRemoveAnimations: Boolean
        get() = systemSettingsDataSource.supportsRemoveAnimations
}
