/*
 * Shows PIN entry for the mode named in its intent and passes each complete entry to PinViewModel,
 * clearing the field afterwards. The title and error text come from the view model. Its done event
 * finishes the activity, which returns to MainActivity, whose screen then follows the locked state
 * or the logout. Back closes the whole task.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import com.dalronor.core.BuildConfiguration
import de.spardab.hallobloko.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The PIN screen; a PIN of buildConfiguration.pinLength digits is taken as soon as it is complete.
 */
class PinActivity : AppCompatActivity() {

    private val buildConfiguration: BuildConfiguration by inject()

    private val viewModel: PinViewModel by viewModel {
        // The mode travels as the enum's name. An intent without it, or with an unknown name,
        // throws when the view model is first used, so start this activity only through
        // createIntent.
        parametersOf(PinViewModel.Modes.valueOf(intent.getStringExtra(EXTRA_MODE)!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        val title = findViewById<TextView>(R.id.pinTitle)!!
        val error = findViewById<TextView>(R.id.pinError)!!
        val input = findViewById<EditText>(R.id.pinInput)!!
        // The filter stops typing past pinLength, so the text reaches exactly pinLength at most.
        // With pinLength 4, the fourth digit submits.
        input.filters = arrayOf(InputFilter.LengthFilter(buildConfiguration.pinLength))
        input.doAfterTextChanged {
            if (it?.length == buildConfiguration.pinLength) {
                viewModel.onPinEntered(it.toString())
                // Clearing fires the listener once more with an empty text, which the length check
                // ignores for any positive pinLength.
                it.clear()
            }
        }
        // Logout also ends in the done event, which finishes this screen.
        findViewById<View>(R.id.pinLogout)!!.setOnClickListener { viewModel.logout() }
        viewModel.title.observe(this) { title.text = it }
        viewModel.error.observe(this) {
            error.text = it
            error.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        viewModel.done.observe(this) { event -> event.consume { finish() } }
        // Without the PIN there is no way past this screen: back leaves the app.
        onBackPressedDispatcher.addCallback(this) { finishAffinity() }
    }

    companion object {
        private const val EXTRA_MODE = "mode"

        /**
         * The only place that sets EXTRA_MODE.
         */
        fun createIntent(context: Context, mode: PinViewModel.Modes): Intent =
            Intent(context, PinActivity::class.java).putExtra(EXTRA_MODE, mode.name)
    }
}
