/*
 * Holds a space's devices and turns them into rows and mini icons. poll keeps a single collection
 * of the controller's repeating device query, and onQuickAction sends a state change and restarts
 * the poll on success. Every change to devices, loadingIds and changedIds runs either in a handler
 * post or directly from the fragment's calls, so these plain collections are not touched from the
 * IO threads.
 */
package com.dalronor.spaces.detail

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.IotDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The devices of the space [id], polled off the main thread; [handler] brings each answer to the
 * main thread. A quick action's row loads until the poll started after its change shows the new
 * state.
 */
class SpaceDetailViewModel(
    val id: String,
    val name: String,
    private val iotDeviceController: IotDeviceController,
    private val rowWidgetFactory: RowWidgetFactory,
    private val miniIconWidgetFactory: MiniIconWidgetFactory,
    private val handler: Handler
) : ViewModel() {

    val rows = MutableLiveData<List<RowWidget>>()
    val miniIcons = MutableLiveData<List<MiniIconWidget>>()
    /** The last poll or change failed. */
    val error = MutableLiveData(false)

    private var devices = emptyList<IotDevice>()
    /**
     * Ids with a change in flight; their rows show as loading.
     */
    private val loadingIds = mutableSetOf<String>()
    /**
     * Ids whose change succeeded and that wait for an answer from the restarted poll before their
     * loading ends.
     */
    private val changedIds = mutableSetOf<String>()
    private var polling: Job? = null

    init {
        poll()
    }

    fun onQuickAction(row: RowWidget) {
        val action = row.quickAction ?: return
        // add returns false if the id is already loading, so a second tap during a running change
        // does nothing.
        if (!loadingIds.add(row.id)) return
        // Shows the loading row at once, before the request is sent.
        show()
        viewModelScope.launch(Dispatchers.IO) {
            val result = iotDeviceController.execute(action.request)
            handler.post {
                if (result is Result.Success) {
                    changedIds += row.id
                    // Restarts polling so the next answer comes from a fresh query. For example,
                    // tapping lamp X puts X in loadingIds; on success X moves to changedIds too,
                    // and the first answer of the new poll clears X from both.
                    poll()
                } else {
                    // On failure the row stops loading and the error flag is set; the next poll
                    // answer resets the flag.
                    loadingIds -= row.id
                    error.value = true
                    show()
                }
            }
        }
    }

    private fun poll() {
        // Cancels the previous collection, so only one poll runs at a time.
        polling?.cancel()
        polling = viewModelScope.launch(Dispatchers.IO) {
            iotDeviceController.getIotDevices(Sorting.None, IotDeviceFilter(setOf(id)), null, POLL_INTERVAL_MILLIS).collect { result ->
                handler.post {
                    // isActive refers to the polling coroutine. A post that arrives after a
                    // restart is dropped, so an answer from the old poll cannot end loading for a
                    // change it may not show.
                    if (!isActive) return@post
                    error.value = result is Result.Error
                    // A failed answer keeps the last known devices.
                    result.dataOrNull?.let { devices = it }
                    loadingIds -= changedIds
                    changedIds.clear()
                    show()
                }
            }
        }
    }

    private fun show() {
        rows.value = devices.map { rowWidgetFactory.create(it, it.id in loadingIds) }
        miniIcons.value = devices.map { miniIconWidgetFactory.create(it) }
    }

    companion object {
        /**
         * Milliseconds between device queries while polling.
         */
        const val POLL_INTERVAL_MILLIS = 3_000L
    }
}
