/*
 * Derives the BlueId module settings from the app-settings observable and exposes them to
 * coroutines. The mapped observable is built once at construction and read on the background
 * dispatcher with the stored cancellation.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.model.settings.BlueIdSettings
import com.dalronor.smartspaces.backend.model.settings.AppSettings
import com.dalronor.util.couroutine.BackgroundDispatcher.Background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ObservableBlueIdSettings(observableAppSettings: ObservableAppSettings, private val cancellation: Cancellation) {

    private val blueIdSettings = initBlueIdSettings(observableAppSettings.appSettings)

    private fun initBlueIdSettings(settings: ObservableData<Response<AppSettings, Void>?>) =
        Transformations.map(settings) { response -> response?.map { it?.modules?.blueid } }

    suspend fun getBlueIdSettingsSuspend(): Result<BlueIdSettings?> = withContext(Dispatchers.Background) {
        blueIdSettings.asResult(cancellation)
    }
}
