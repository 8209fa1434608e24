/*
 * Small view helpers for running animated drawables, handling the IME Go action, labelling a
 * toolbar's back button and showing or hiding views.
 */
package com.dalronor.core.view

import android.graphics.drawable.Animatable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.view.children

fun ImageView.animate(shouldRun: Boolean) {
    (drawable as? Animatable)?.animate(shouldRun)
}

fun EditText.onImeGo(func: () -> Unit) {
    // The handler returns true only for the Go action, so the editor handles every other action
    // itself.
    setOnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_GO -> {
                func.invoke()
                true
            }
            else -> false
        }
    }
}

fun Toolbar.setBackButtonContentDescription(contentDescription: CharSequence) {
    val childView =
        children.filter { child -> child.javaClass == AppCompatImageButton::class.java }.firstOrNull()
    childView?.setContentDescription(contentDescription)
}

fun View.setVisibility(value: Boolean?) {
    // Both null and false hide the view with GONE, so it takes up no space.
    visibility = if (value == true) View.VISIBLE else View.GONE
}

fun Animatable.animate(shouldRun: Boolean) {
    // Start is skipped while the animation is already running, so calling this again does not
    // restart it.
    if (shouldRun && !isRunning) {
        start()
    }

    if (!shouldRun) {
        stop()
    }
}
