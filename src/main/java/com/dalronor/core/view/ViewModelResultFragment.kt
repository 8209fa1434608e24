package com.dalronor.core.view

/**
 * Marks a fragment that reads results from its activity's [ViewModelResultHolder] through
 * [lazyResult].
 */
interface ViewModelResultFragment
