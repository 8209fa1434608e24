package com.dalronor.smartworkspace.app.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the app is locked behind its PIN: locked from the start and again whenever the owner
 * (the app's process) goes to the background; the PIN screen or a fresh login unlocks it.
 */
class LockedState(lifecycleOwner: LifecycleOwner) : DefaultLifecycleObserver {

    private val mutableLocked = MutableLiveData(true)
    val locked: LiveData<Boolean> = mutableLocked

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStop(owner: LifecycleOwner) {
        mutableLocked.value = true
    }

    fun unlock() {
        mutableLocked.value = false
    }
}
