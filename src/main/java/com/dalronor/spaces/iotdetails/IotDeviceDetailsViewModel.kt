/*
 * Keeps one device's details current by polling, and sends button presses to the device. poll
 * collects the device list at the shared interval and posts each answer to the main thread. On
 * success, onButtonSelected restarts polling with changed set. isLoading therefore stays true
 * until the first answer of the new poll clears it.
 */
package com.dalronor.spaces.iotdetails

import android.content.res.Resources
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.spaces.R
import com.dalronor.spaces.detail.SpaceDetailViewModel
import com.dalronor.spaces.iotdetails.mapper.IotDeviceDetails
import com.dalronor.spaces.iotdetails.mapper.IotDeviceDetailsMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The device [id] as its kind's [mapper] shows it, polled off the main thread; [handler] brings
 * each answer to the main thread. A change through the button row loads until the poll started
 * after it shows the new state.
 */
class IotDeviceDetailsViewModel(
    val id: String,
    val name: String,
    private val iotDeviceController: IotDeviceController,
    private val resources: Resources,
    private val mapper: IotDeviceDetailsMapper,
    private val handler: Handler
) : ViewModel() {

    val details = MutableLiveData<IotDeviceDetails>()
    val isLoading = MutableLiveData(false)
    val error = MutableLiveData<String?>()

    /**
     * This is set on the main thread after a successful change, and the next poll answer clears it
     * together with isLoading.
     */
    private var changed = false
    private var polling: Job? = null

    init {
        poll()
    }

    fun onButtonSelected(position: Int) {
        // A press before the first poll answer is ignored, because there is no button row yet.
        val buttonRow = details.value?.buttonRow ?: return
        isLoading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            // position indexes values, so it must lie within the row's values.
            val result = iotDeviceController.execute(StateChangeRequest(id, buttonRow.property, buttonRow.values[position]))
            handler.post {
                if (result is Result.Success) {
                    changed = true
                    poll()
                } else {
                    isLoading.value = false
                    error.value = resources.getString(R.string.spaces_change_failed)
                    // Selects the button of the state the device still has.
                    details.value = details.value
                }
            }
        }
    }

    private fun poll() {
        // Cancelling the running collection keeps only one poll alive, so an old poll cannot clear
        // isLoading after a change.
        polling?.cancel()
        polling = viewModelScope.launch(Dispatchers.IO) {
            iotDeviceController.getIotDevices(Sorting.None, null, null, SpaceDetailViewModel.POLL_INTERVAL_MILLIS).collect { result ->
                val device = result.dataOrNull?.firstOrNull { it.id == id }
                handler.post {
                    // isActive belongs to the poll coroutine, so an answer posted just before
                    // cancellation is dropped and cannot overwrite newer state.
                    if (!isActive) return@post
                    if (device != null) details.value = mapper.map(device)
                    // An answer without this device, including a failed one, shows the unavailable
                    // message and keeps the last details.
                    error.value = if (device == null) resources.getString(R.string.spaces_device_unavailable) else null
                    if (changed) isLoading.value = false
                    changed = false
                }
            }
        }
    }
}
