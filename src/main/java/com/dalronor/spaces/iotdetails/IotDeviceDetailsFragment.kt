/*
 * Shows one device's details and passes button presses to its view model, which is built from the
 * "id", "name" and "identifier" arguments. onViewCreated wires the views once and then redraws
 * them from three LiveData streams. details rebuilds the rows and the button row, isLoading makes
 * the button row pulse, and error shows or hides the message.
 */
package com.dalronor.spaces.iotdetails

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.dalronor.core.view.setVisibility
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R
import com.dalronor.spaces.widgets.IotDeviceDetailButtonRow
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A device's states and, for a lamp, jalousie or air conditioning, the button row that changes it;
 * the row pulses while a change runs.
 */
class IotDeviceDetailsFragment : Fragment(R.layout.spaces_fragment_iot_device_details) {

    /**
     * The identifier argument must name an IotDeviceIdentifier constant; a missing one fails at !!
     * and an unknown one in valueOf.
     */
    internal val viewModel: IotDeviceDetailsViewModel by viewModel(parameters = {
        with(requireArguments()) { parametersOf(getString("id"), getString("name"), IotDeviceIdentifier.valueOf(getString("identifier")!!)) }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewCompat.requireViewById<TextView>(view, R.id.details_name).text = viewModel.name
        val icon = ViewCompat.requireViewById<ImageView>(view, R.id.details_icon)
        val rows = ViewCompat.requireViewById<LinearLayout>(view, R.id.details_rows)
        val buttonRow = ViewCompat.requireViewById<IotDeviceDetailButtonRow>(view, R.id.details_button_row)
        // The alpha pulses from opaque down to LOADING_ALPHA and back, 600 ms each way, without
        // end.
        buttonRow.setValueAnimator(ValueAnimator.ofFloat(1f, LOADING_ALPHA).apply {
            duration = LOADING_PULSE_MILLIS
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        })
        buttonRow.setOnItemSelectedListener(object : IotDeviceDetailButtonRow.OnItemSelectedListener {
            override fun onItemSelected(position: Int) = viewModel.onButtonSelected(position)
        })
        // Holds the texts of the buttons last configured; it is local to this view, so a new view
        // configures its buttons afresh.
        var buttonTexts: List<String>? = null
        viewModel.details.observe(viewLifecycleOwner) { details ->
            icon.setImageResource(details.icon)
            // Every update throws all rows away and inflates them again, so the rows always match
            // the current states.
            rows.removeAllViews()
            details.rows.forEach { row ->
                val item = layoutInflater.inflate(R.layout.spaces_item_detail_row, rows, false)
                ViewCompat.requireViewById<TextView>(item, R.id.detail_label).text = row.label
                ViewCompat.requireViewById<TextView>(item, R.id.detail_value).text = row.value
                rows.addView(item)
            }
            val buttons = details.buttonRow
            buttonRow.setVisibility(buttons != null)
            // Polling delivers details again and again, so the buttons are rebuilt only when their
            // texts differ; List equality compares contents.
            if (buttons != null && buttons.texts != buttonTexts) {
                buttonTexts = buttons.texts
                buttonRow.setButtonConfiguration(
                    resources.getDimensionPixelSize(R.dimen.spaces_button_min_height),
                    resources.getDimensionPixelSize(R.dimen.spaces_button_text_size),
                    resources.getDimensionPixelSize(R.dimen.spaces_button_margin),
                    ContextCompat.getColor(requireContext(), R.color.spaces_button_text),
                    buttons.texts,
                    ContextCompat.getDrawable(requireContext(), R.drawable.spaces_button_background)
                )
            }
            // Selection runs on every update, so the highlighted button follows the device's
            // state; selectedIndex is passed as is, -1 included.
            buttons?.let { buttonRow.selectButton(it.selectedIndex) }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { buttonRow.setIsLoading(it) }
        val error = ViewCompat.requireViewById<TextView>(view, R.id.details_error)
        viewModel.error.observe(viewLifecycleOwner) {
            error.text = it
            // A null error hides the message view.
            error.setVisibility(it != null)
        }
    }

    private companion object {
        const val LOADING_ALPHA = 0.3f
        const val LOADING_PULSE_MILLIS = 600L
    }
}
