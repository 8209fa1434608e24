/*
 * Reads the live SDK level from Build.VERSION.SDK_INT.
 */
package com.dalronor.util.provider

import android.os.Build

object BuildVersionProviderImpl : BuildVersionProvider {
    override fun sdkVersion() = Build.VERSION.SDK_INT

    /**
     * Inclusive check: on device level 30, levels 26 and 30 pass but 31 does not.
     */
    override fun supportsSdkVersion(sdkVersion: Int) = sdkVersion() >= sdkVersion
}
