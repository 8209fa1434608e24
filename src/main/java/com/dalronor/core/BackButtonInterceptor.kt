package com.dalronor.core

import android.view.KeyEvent
import android.view.View

fun View.onBackButton(onBack: () -> Boolean) {
    // Back is handled once per press, when the key is released, and consumed only when onBack
    // returns true.
    setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && onBack() }
    isFocusableInTouchMode = true
    // Key events reach only the focused view.
    requestFocus()
}
