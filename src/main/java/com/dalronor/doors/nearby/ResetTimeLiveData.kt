package com.dalronor.doors.nearby

import android.os.Handler
import androidx.lifecycle.LiveData

/** False after each reset (and at creation), true once the timeout has passed since. */
class ResetTimeLiveData(private val handler: Handler, private val timeoutMs: Long) : LiveData<Boolean>() {

    private val timeout = Runnable { value = true }

    init {
        resetTimer()
    }

    fun resetTimer() {
        handler.removeCallbacks(timeout)
        value = false
        handler.postDelayed(timeout, timeoutMs)
    }
}
