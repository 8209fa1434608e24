package com.dalronor.smartworkspace.app.activities.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.spardab.hallobloko.R

/**
 * The launcher until the Application builds the SDK (issue 11): MainActivity.kt's SingleViewModel
 * needs the SDK's parts (AppSdkModule) from the start. Delete this file when MainActivity.kt joins
 * the build.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
