package com.dalronor.smartspaces.sdk.internal.unit.opener

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalronor.executioner.Executioner
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * One step of an opening. Its values reach the main thread one by one, none dropped; a step that
 * another continues with hands its values on to it. After a cancel no value follows the failure.
 */
internal abstract class OpeningStep {
    private val values = MutableLiveData<Response<IotUnit, OpeningProgress>>()
    private var forward: ((Response<IotUnit, OpeningProgress>) -> Unit)? = null
    @Volatile private var cancelled = false

    val liveData: LiveData<Response<IotUnit, OpeningProgress>> get() = values

    protected abstract fun onExecute()

    fun execute() = onExecute()

    open fun cancel(exception: Exception) {
        setValue(Response.fail(exception))
        cancelled = true
    }

    protected fun setValue(response: Response<IotUnit, OpeningProgress>) {
        if (cancelled) return
        forward?.invoke(response) ?: Executioner.runOn(Executioner.UI) { values.value = response }
    }

    protected fun continueWith(next: OpeningStep) {
        next.forward = ::setValue
        next.execute()
    }
}

/** A step that fails at once. */
internal class FailedStep(private val exception: Exception) : OpeningStep() {
    override fun onExecute() = setValue(Response.fail(exception))
}
