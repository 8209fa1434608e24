package com.dalronor.core.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The result stored under key in the activity's [ViewModelResultHolder], so fragments of the same
 * activity share it. Resolved on first access, which needs the fragment attached.
 */
fun <T, F> F.lazyResult(key: String): Lazy<ViewModelResult<T>> where F : Fragment, F : ViewModelResultFragment =
    lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[ViewModelResultHolder::class.java].getResult<T>(key)
    }
