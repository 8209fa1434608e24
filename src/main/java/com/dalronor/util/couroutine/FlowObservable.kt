/*
 * Turns a coroutine Flow into observable data by collecting it on the main dispatcher while the
 * holder is active, storing each emission as the value, and cancelling collection when it becomes
 * inactive.
 */
package com.dalronor.util.couroutine

import com.dalronor.observable.MutableObservableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

internal class FlowObservable<T>(private val flow: Flow<T>) : MutableObservableData<T>() {
    private var job: Job? = null
    override fun onActive() {
        super.onActive()
        // Each activation launches a new collection in a new scope and keeps its job so that
        // deactivation can cancel it.
        job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            flow.collect {
                value = it
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        job?.cancel()
    }
}
