package com.dalronor.observable

object Transformations {

    /**
     * Calls back with every non-null value of source, the current one first, until cancellation
     * is cancelled.
     */
    fun <T : Any> observeNotNull(source: ObservableData<T?>, cancellation: Cancellation, callback: (T) -> Unit) {
        val observer: (T?) -> Unit = {
            if (it != null && !cancellation.isCancelled()) callback(it)
        }
        source.observe(observer)
        cancellation.onCancel { source.removeObserver(observer) }
    }

    /**
     * Maps each value of source while the result is observed; the mapper also gets null values.
     */
    fun <X, Y> map(source: ObservableData<X>, mapper: (X?) -> Y?): ObservableData<Y> {
        val result = MediatorObservableData<Y>()
        result.addSource(source) { result.value = mapper(it) }
        return result
    }

    /**
     * Follows the data built for the latest non-null value of source; a null value keeps the
     * current one. After cancellation the result keeps its last value and changes no more.
     */
    fun <X : Any, Y> switchNotNull(
        source: ObservableData<X?>,
        cancellation: Cancellation,
        switcher: (X) -> ObservableData<Y>
    ): ObservableData<Y> {
        val result = MediatorObservableData<Y>()
        val lock = Any()
        var current: ObservableData<Y>? = null
        result.addSource(source) {
            if (it == null || cancellation.isCancelled()) return@addSource
            val next = switcher(it)
            val previous = synchronized(lock) {
                current.also { current = next }
            }
            if (next === previous) return@addSource
            previous?.let { old -> result.removeSource(old) }
            result.addSource(next) { value -> result.value = value }
        }
        cancellation.onCancel {
            result.removeSource(source)
            synchronized(lock) { current }?.let { result.removeSource(it) }
        }
        return result
    }
}
