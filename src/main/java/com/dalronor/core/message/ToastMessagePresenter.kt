/*
 * Shows a string resource as a toast from the view's context, mapping Short and Long to the
 * matching Toast lengths.
 */
package com.dalronor.core.message

import android.view.View
import android.widget.Toast

class ToastMessagePresenter : MessagePresenter {

    override fun show(message: Int, view: View, duration: MessagePresenter.Duration) {
        val length = when (duration) {
            MessagePresenter.Duration.Short -> Toast.LENGTH_SHORT
            MessagePresenter.Duration.Long -> Toast.LENGTH_LONG
        }
        Toast.makeText(view.context, message, length).show()
    }
}
