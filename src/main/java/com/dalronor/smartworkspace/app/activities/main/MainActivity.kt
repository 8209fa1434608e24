package com.dalronor.smartworkspace.app.activities.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.spardab.hallobloko.R

/**
 * The launcher: the single activity hosting the main navigation graph.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
