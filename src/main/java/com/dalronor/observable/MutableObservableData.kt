package com.dalronor.observable

open class MutableObservableData<T> : ObservableData<T>() {

    @Suppress("UNCHECKED_CAST")
    override var value: T?
        get() = super.value
        set(value) {
            setData(value)
            onSetValue(value as T)
        }

    /**
     * Runs after every set, once the observers have been told.
     */
    protected open fun onSetValue(t: T) {}
}
