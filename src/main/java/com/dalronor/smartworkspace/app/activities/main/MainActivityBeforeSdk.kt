package com.dalronor.smartworkspace.app.activities.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.spardab.hallobloko.R

/**
 * The launcher until the SDK is assembled (issue 11): MainActivity.kt, with SingleViewModel, needs
 * the SDK's TapController and UnitController and, from the start, its UserManager. Delete this
 * file when MainActivity.kt joins the build.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
