package com.dalronor.core.view

import androidx.lifecycle.LiveData

/**
 * A result slot one screen sets and another observes, kept in the activity's
 * [ViewModelResultHolder].
 */
interface ViewModelResult<T> {
    val data: LiveData<T>

    fun clear()
}
