/*
 * Shows one space: its name, a strip of device mini icons and a list of device rows, all rebuilt
 * from the view model's LiveData on each emission. The space id and name come from the fragment
 * arguments. A quick-action tap goes to the view model, and a tap on the row opens the device
 * details.
 */
package com.dalronor.spaces.detail

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.setVisibility
import com.dalronor.spaces.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * A space's devices with their status and quick action; a device's row opens its details.
 */
class SpaceDetailFragment : Fragment(R.layout.spaces_fragment_space_detail) {

    /**
     * Arguments are read when viewModel is first accessed, here in onViewCreated; requireArguments
     * throws if the fragment has none.
     */
    internal val viewModel: SpaceDetailViewModel by viewModel(parameters = {
        parametersOf(requireArguments().getString("id"), requireArguments().getString("name"))
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The name is fixed for the view model's lifetime, so it is set once rather than observed.
        ViewCompat.requireViewById<TextView>(view, R.id.space_name).text = viewModel.name
        val miniIcons = ViewCompat.requireViewById<LinearLayout>(view, R.id.space_mini_icons)
        val devices = ViewCompat.requireViewById<LinearLayout>(view, R.id.space_devices)
        viewModel.miniIcons.observe(viewLifecycleOwner) { icons ->
            miniIcons.removeAllViews()
            icons.forEach { icon ->
                miniIcons.addView(ImageView(requireContext()).apply {
                    setImageResource(icon.icon)
                    // Inactive devices are dimmed rather than hidden, so the strip keeps one icon
                    // per device.
                    alpha = if (icon.isActive) 1f else INACTIVE_ALPHA
                })
            }
        }
        viewModel.rows.observe(viewLifecycleOwner) { rows ->
            devices.removeAllViews()
            rows.forEach { row ->
                val item = layoutInflater.inflate(R.layout.spaces_item_device, devices, false)
                ViewCompat.requireViewById<ImageView>(item, R.id.device_icon).setImageResource(row.icon)
                ViewCompat.requireViewById<TextView>(item, R.id.device_name).text = row.name
                ViewCompat.requireViewById<TextView>(item, R.id.device_status).apply {
                    text = row.status.text
                    setTextColor(row.status.color)
                }
                ViewCompat.requireViewById<Button>(item, R.id.device_quick_action).apply {
                    setVisibility(row.quickAction != null)
                    text = row.quickAction?.text
                    // While a change runs, the button stays visible but disabled. The view model's
                    // own loading check also ignores a repeated tap.
                    isEnabled = !row.isLoading
                    setOnClickListener { viewModel.onQuickAction(row) }
                }
                item.setOnClickListener {
                    findNavController().navigate(
                        R.id.to_iotDeviceDetailsFragment,
                        bundleOf("id" to row.id, "name" to row.name, "identifier" to row.identifier.name)
                    )
                }
                devices.addView(item)
            }
        }
        val error = ViewCompat.requireViewById<TextView>(view, R.id.space_error)
        // Shown while the last poll or change failed.
        viewModel.error.observe(viewLifecycleOwner) { error.setVisibility(it) }
    }

    private companion object {
        const val INACTIVE_ALPHA = 0.4f
    }
}
