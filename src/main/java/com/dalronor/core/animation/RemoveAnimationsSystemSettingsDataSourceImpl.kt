package com.dalronor.core.animation

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import com.dalronor.util.provider.BuildVersionProvider

class RemoveAnimationsSystemSettingsDataSourceImpl(
    private val contentResolver: ContentResolver,
    private val buildVersionProvider: BuildVersionProvider
) : RemoveAnimationsSystemSettingsDataSource {

    // Read on every call, so a change in the system settings shows without restarting the app.
    override fun animationsRemoved(): Boolean =
        Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f

    // The accessibility switch came with Android 9; before it the scales were only in the
    // developer options.
    override val supportsRemoveAnimations: Boolean
        get() = buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.P)
}
