package com.dalronor.core.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.h0_2
import androidx.lifecycle.q0_2

class ViewModelResultHolder : q0_2() {
    private val map = mutableMapOf<String, h0_2<*>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T> internalGetResult(key: String): h0_2<T> = (map[key] as h0_2<T>?)
        ?: h0_2<T>().also { map[key] = it }

    fun <T> getResult(key: String): ViewModelResult<T> = ViewModelResultImpl(key)

    fun <T> setResult(key: String, t: T) {
        internalGetResult<T>(key).value = t
    }

    private inner class ViewModelResultImpl<T>(
        private val key: String
    ) : ViewModelResult<T> {

        override val data: LiveData<T>
            get() = internalGetResult(key)

        /**
         * Sets null for observers; the map entry stays.
         */
        override fun clear() {
            internalGetResult<T>(key).value = null
        }
    }
}
