package com.dalronor.smartspaces.qrcode.zxing

import android.util.DisplayMetrics
import com.dalronor.smartspaces.qrcode.QrCodeFactory

/**
 * Holds the display metrics a code's size would follow; the interface declares no members.
 */
internal class ZXingQrCodeFactory(
    private val displayMetrics: DisplayMetrics
) : QrCodeFactory
