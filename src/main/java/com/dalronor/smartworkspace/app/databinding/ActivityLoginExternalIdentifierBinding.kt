/*
 * Looks up the four views of the external identifier login layout once, when constructed. A
 * missing id fails at once with a NullPointerException.
 */
package com.dalronor.smartworkspace.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import de.spardab.hallobloko.R

/**
 * The view binding of layout/activity_login_external_identifier, written by hand as the build has
 * no binding generator.
 */
class ActivityLoginExternalIdentifierBinding private constructor(val root: View) {
    val externalIdentifierTextInputEditText: TextInputEditText = root.findViewById(R.id.externalIdentifierTextInputEditText)!!
    val loginButton: Button = root.findViewById(R.id.loginButton)!!
    val progress: ProgressBar = root.findViewById(R.id.progress)!!
    val loginError: TextView = root.findViewById(R.id.loginError)!!

    companion object {
        /**
         * Inflated without a parent and not attached, so the caller must set root as the content
         * view.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginExternalIdentifierBinding(inflater.inflate(R.layout.activity_login_external_identifier, null, false))
    }
}
