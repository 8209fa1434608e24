/*
 * Android ViewModel exposing a nullable bitmap LiveData, initialized to null.
 */
package com.dalronor.qrcode

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

class QrCodeViewModel : ViewModel() {
    val bitmapLiveData: LiveData<Bitmap>? = null
}
