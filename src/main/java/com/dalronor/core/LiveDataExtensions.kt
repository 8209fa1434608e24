/*
 * Combines two LiveData, recomputing block from both latest values whenever either emits.
 */
package com.dalronor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T, K, R> LiveData<T>.combineWith(
    liveData: LiveData<K>,
    block: (T?, K?) -> R
): LiveData<R> {
    return MediatorLiveData<R>().apply {
        addSource(this@combineWith) {
            // The other side may not have emitted yet, hence nullable inputs.
            value = block.invoke(this@combineWith.value, liveData.value)
        }
        addSource(liveData) {
            value = block.invoke(this@combineWith.value, liveData.value)
        }
    }
}
