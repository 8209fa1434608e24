package com.dalronor.smartspaces.sdk.internal

/** Told of each tap the magnetometer detects. */
internal interface OnMagnetoTap {
    fun onMagnetoTap()
}
