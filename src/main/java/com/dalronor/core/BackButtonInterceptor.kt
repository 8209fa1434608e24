package com.dalronor.core

import android.view.KeyEvent
import android.view.View

fun View.onBackButton(onBack: () -> Boolean) {
    // Back is consumed only when onBack returns true.
    setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK && onBack() }
    isFocusableInTouchMode = true
    // Key events reach only the focused view.
    requestFocus()
}
