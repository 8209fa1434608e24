/*
 * Exposes a Flow as ObservableData, keeping the FlowObservable adapter internal.
 */
package com.dalronor.util.couroutine

import com.dalronor.observable.ObservableData
import kotlinx.coroutines.flow.Flow

object FlowUtil {
    fun <T> toObservableData(flow: Flow<T>): ObservableData<T> = FlowObservable(flow)
}
