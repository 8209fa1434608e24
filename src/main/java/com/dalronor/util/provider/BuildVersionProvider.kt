/*
 * Exposes the running SDK level and whether it meets a required level.
 */
package com.dalronor.util.provider

interface BuildVersionProvider {
    fun sdkVersion(): Int

    fun supportsSdkVersion(sdkVersion: Int): Boolean
}
