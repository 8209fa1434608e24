/*
 * Shows the device token from DebugViewModel on a debug screen and wires the toolbar's navigation
 * button to go up. The view binding is held only between onCreateView and onDestroyView.
 */
package com.dalronor.debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.debug.databinding.FragmentDebugBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class DebugFragment : Fragment() {

    private var binding: FragmentDebugBinding? = null

    private val viewModel: DebugViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentDebugBinding.inflate(inflater)
        this.binding = binding
        // The observer is bound to the view's lifecycle, so updates stop with this view and a
        // recreated view observes again.
        viewModel.firebaseDeviceToken.observe(viewLifecycleOwner) {
            binding.firebaseDeviceToken.text = it
        }
        binding.toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the destroyed view hierarchy from being retained while the
        // fragment lives on.
        binding = null
    }
}
