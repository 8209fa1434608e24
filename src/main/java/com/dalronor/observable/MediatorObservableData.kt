/*
 * Keeps its sources in a list, with an active flag that mirrors whether it has observers. onActive
 * plugs every source, onInactive unplugs them, and addSource plugs at once only when already
 * active. Each Source reuses one Observation, so its version survives unplugging. Plugging and
 * unplugging run outside the lock, so callbacks that add or remove sources run without it held.
 */
package com.dalronor.observable

/**
 * Follows its sources only while it has observers itself; a source value already handled is not
 * handed over again when observing resumes.
 */
open class MediatorObservableData<T> : MutableObservableData<T>() {
    private val sources = ArrayList<Source<*>>()
    private var active = false

    fun <S> addSource(source: ObservableData<S>, onChanged: (S?) -> Unit) {
        val added = Source(source, onChanged)
        val plug = synchronized(sources) {
            sources.add(added)
            active
        }
        if (plug) added.plug()
    }

    internal fun removeSource(source: ObservableData<*>) {
        val removed = synchronized(sources) {
            // Removes every entry for that object, compared by identity, so a source added twice
            // goes away in one call.
            sources.filter { it.data === source }.also { sources.removeAll(it) }
        }
        removed.forEach { it.unplug() }
    }

    override fun onActive() {
        super.onActive()
        val current = synchronized(sources) {
            active = true
            sources.toList()
        }
        current.forEach { it.plug() }
    }

    override fun onInactive() {
        super.onInactive()
        val current = synchronized(sources) {
            active = false
            sources.toList()
        }
        current.forEach { it.unplug() }
    }

    private class Source<S>(val data: ObservableData<S>, onChanged: (S?) -> Unit) {
        private val observation = Observation(onChanged)

        fun plug() = data.observe(observation)

        fun unplug() = data.remove(observation)
    }
}
