/*
 * Shows either an available-locker panel with its unit name or a no-locker panel, chosen by the
 * view model's visibility state. Clicks navigate to booking with the current selection, or to
 * group selection from either panel. The binding lives only from onCreateView to onDestroyView.
 */
package com.dalronor.locker.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.ViewModelResult
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.lazyResult
import com.dalronor.locker.LockerContainerFragmentDirections
import com.dalronor.locker.R
import com.dalronor.locker.databinding.FragLockerSelectionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LockerSelectionFragment : Fragment(), ViewModelResultFragment {

    /**
     * Created lazily under the "locker_user_selection" key and handed to the view model below.
     */
    private val userSelectionResult: ViewModelResult<String> by lazyResult("locker_user_selection")

    /**
     * Koin passes the result handle as a parameter, so first access here also resolves
     * userSelectionResult.
     */
    private val viewModel: LockerSelectionViewModel by viewModel(parameters = { parametersOf(userSelectionResult) })
    private var binding: FragLockerSelectionBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragLockerSelectionBinding.inflate(inflater).also { bind ->
            bind.lockerAvailable.giveMeALocker.setOnClickListener { _ ->
                viewModel.selection?.let { selection ->
                    findNavController().navigate(
                        LockerContainerFragmentDirections.toLockerCreateBookingFragment(
                            selection,
                            null
                        )
                    )
                }
            }
            bind.lockerAvailable.notTheRightLocker.setOnClickListener { _ ->
                findNavController().navigate(R.id.toLockerGroupSelectionFragment)
            }
            bind.noLockerAvailable.tryOtherLockersButton.setOnClickListener { _ ->
                findNavController().navigate(R.id.toLockerGroupSelectionFragment)
            }
            // Observing on viewLifecycleOwner stops updates with the view, so they do not write to
            // this binding after onDestroyView.
            viewModel.unitName
                .observe(viewLifecycleOwner, Observer { unitName ->
                    bind.lockerAvailable.unitName.setText(unitName)
                })
            viewModel.visibility.observe(viewLifecycleOwner, visibilityObserver(bind))
        }
        return binding?.root
    }

    private fun visibilityObserver(bind: FragLockerSelectionBinding): Observer<LockerSelectionViewModel.Visibility> {
        return Observer { visibility ->
            val noSpaceVisibility = if (visibility == LockerSelectionViewModel.Visibility.ShowUnavailable) View.VISIBLE else View.GONE
            val availableSpaceVisibility = if (visibility is LockerSelectionViewModel.Visibility.ShowAvailable) View.VISIBLE else View.GONE
            bind.lockerAvailable.root.visibility = availableSpaceVisibility
            bind.noLockerAvailable.root.visibility = noSpaceVisibility
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference releases the view hierarchy, which the fragment instance can
        // outlive.
        binding = null
    }
}
