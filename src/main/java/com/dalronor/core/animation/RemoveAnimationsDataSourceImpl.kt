/*
 * Stores the in-app choice to remove animations as one Boolean in the shared preferences file
 * named animations, and reads it again on each call.
 */
package com.dalronor.core.animation

import androidx.core.content.edit
import com.dalronor.util.provider.SharedPreferenceProvider

class RemoveAnimationsDataSourceImpl(
    sharedPreferenceProvider: SharedPreferenceProvider
) : RemoveAnimationsDataSource {

    // Not a secret, so stored unencrypted.
    private val sharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat(PREFERENCES_NAME, false)

    /**
     * Reads false until the user has saved a choice, so animations stay on by default.
     */
    override fun removeAnimations(): Boolean = sharedPreferences.getBoolean(REMOVE_ANIMATIONS_KEY, false)

    override fun setRemoveAnimations(removeAnimations: Boolean) {
        // The core-ktx edit block applies asynchronously, but the in-memory value changes at once.
        sharedPreferences.edit {
            putBoolean(REMOVE_ANIMATIONS_KEY, removeAnimations)
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "animations"
        private const val REMOVE_ANIMATIONS_KEY = "remove_animations"
    }
}
