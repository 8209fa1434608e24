/*
 * Two MediatorLiveData builders: mapping with a default, and recomputing over several sources.
 */
package com.dalronor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

object TransformationsHelper {
    fun <X, Y> mapWithDefault(
        source: LiveData<X>, defaultValue: Y,
        func: (X) -> Y
    ): LiveData<Y> {
        val result = MediatorLiveData<Y>()
        // Set before the source is added, so observers see defaultValue until the source delivers.
        result.value = defaultValue
        result.addSource(source) {
            result.value = func(it)
        }
        return result
    }

    fun <T> mediate(
        sources: Array<LiveData<*>>,
        processData: (MutableLiveData<T?>) -> Unit
    ): LiveData<T?> {
        val result = MediatorLiveData<T?>()
        sources.forEach {
            // processData reads the sources itself and writes result; no value is passed in.
            result.addSource(it) { processData(result) }
        }
        return result
    }
}
