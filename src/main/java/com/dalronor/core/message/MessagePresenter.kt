package com.dalronor.core.message

import android.view.View
import androidx.annotation.StringRes

interface MessagePresenter {

    /**
     * The view anchors the message; implementations may use only its context.
     */
    fun show(@StringRes message: Int, view: View, duration: Duration)

    enum class Duration {
        Short,
        Long
    }
}
