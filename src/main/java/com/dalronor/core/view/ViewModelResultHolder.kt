/*
 * Keeps one LiveData per string key in a ViewModel, so results outlive configuration changes.
 * setResult and the handles from getResult use the same map entry.
 */
package com.dalronor.core.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ViewModelResultHolder : ViewModel() {
    private val map = mutableMapOf<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> internalGetResult(key: String): MutableLiveData<T> = (map[key] as MutableLiveData<T>?)
        ?: MutableLiveData<T>().also { map[key] = it }

    /**
     * The handle looks up its LiveData again on each access.
     */
    fun <T> getResult(key: String): ViewModelResult<T> = ViewModelResultImpl(key)

    fun <T> setResult(key: String, t: T) {
        internalGetResult<T>(key).value = t
    }

    private inner class ViewModelResultImpl<T>(
        private val key: String
    ) : ViewModelResult<T> {

        override val data: LiveData<T>
            get() = internalGetResult(key)

        override fun clear() {
            // Clearing sets the value to null, so observers receive null.
            internalGetResult<T>(key).value = null
        }
    }
}
