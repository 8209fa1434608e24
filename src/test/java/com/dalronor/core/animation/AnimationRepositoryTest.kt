/*
 * Checks AnimationRepositoryImpl built from a user-choice source in shared preferences and a
 * system-settings source reading the content resolver: animations are removed when the user
 * chooses so or when the system animator scale is 0.
 */
package com.dalronor.core.animation

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.dalronor.util.provider.BuildVersionProviderImpl
import com.dalronor.util.provider.SharedPreferenceProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnimationRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Ignores the encrypted flag and hands back plain private preferences, so the choice is stored
     * unencrypted in this test.
     */
    private val sharedPreferenceProvider = object : SharedPreferenceProvider {
        override fun sharedPreferencesCompat(name: String, encrypted: Boolean): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private val repository = AnimationRepositoryImpl(
        RemoveAnimationsDataSourceImpl(sharedPreferenceProvider),
        RemoveAnimationsSystemSettingsDataSourceImpl(context.contentResolver, BuildVersionProviderImpl)
    )

    @Test
    fun userChoiceOrSystemSettingRemovesAnimations() {
        // Scale 1 with no choice stored: animations stay.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
        assertFalse(repository.removeAnimations())
        repository.setRemoveAnimations(true)
        assertTrue(repository.removeAnimations())

        // With animations off in the system, the user's "keep animations" does not count.
        repository.setRemoveAnimations(false)
        // Scale 0 means the system has animator animations off.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        assertTrue(repository.removeAnimations())
    }
}
