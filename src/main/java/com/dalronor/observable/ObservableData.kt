package com.dalronor.observable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * A value that observers follow, like LiveData without Android. An observer gets the current value
 * when it starts observing (if one was ever set) and then every value set later, on the thread that
 * sets it. onActive runs when the first observer arrives, onInactive when the last one leaves.
 */
abstract class ObservableData<out T> {
    private val lock = Any()
    private val observations = ArrayList<Observation<T>>()
    private var version = NOT_SET
    private var data: T? = null

    open val value: T?
        get() = synchronized(lock) { data }

    fun observe(observer: (T?) -> Unit) {
        observe(Observation(observer))
    }

    fun removeObserver(observer: (T?) -> Unit) {
        val observation = synchronized(lock) {
            observations.firstOrNull { it.callback == observer }
        } ?: return
        remove(observation)
    }

    /**
     * Emits every non-null value, starting with the current one. The flow ends with a
     * CancellationException when the cancellation is cancelled.
     */
    fun asFlow(cancellation: Cancellation): Flow<T> = callbackFlow {
        val observer: (T?) -> Unit = { if (it != null) trySend(it) }
        val stop: () -> Unit = { close(CancellationException("Cancellation cancelled")) }
        observe(observer)
        cancellation.onCancel(stop)
        awaitClose {
            removeObserver(observer)
            cancellation.removeOnCancel(stop)
        }
    }.buffer(Channel.UNLIMITED)

    protected open fun onActive() {}

    protected open fun onInactive() {}

    protected fun setData(value: @UnsafeVariance T?) {
        val targets = synchronized(lock) {
            data = value
            version++
            observations.toList()
        }
        targets.forEach { deliver(it) }
    }

    internal fun observe(observation: Observation<T>) {
        val first = synchronized(lock) {
            observation.attached = true
            observations.add(observation)
            observations.size == 1
        }
        if (first) onActive()
        deliver(observation)
    }

    internal fun remove(observation: Observation<T>) {
        val last = synchronized(lock) {
            observation.attached = false
            observations.remove(observation) && observations.isEmpty()
        }
        if (last) onInactive()
    }

    // Reads the value at delivery time, so an observer never gets an older value after a newer one
    // and never the same version twice.
    private fun deliver(observation: Observation<T>) {
        val current = synchronized(lock) {
            if (!observation.attached || version == NOT_SET || observation.version >= version) return
            observation.version = version
            data
        }
        observation.callback(current)
    }

    private companion object {
        const val NOT_SET = -1
    }
}

/**
 * One registration of a callback; the version it last received survives removal and re-adding.
 */
internal class Observation<in T>(val callback: (T?) -> Unit) {
    var version = -1
    var attached = false
}
