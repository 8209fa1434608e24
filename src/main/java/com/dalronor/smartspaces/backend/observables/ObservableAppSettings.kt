/*
 * Builds the app settings stream from two sources. Settings stored in the encrypted repository
 * under "settings" serve as the cache. The user settings response is mapped through
 * AppSettings.extractSettings to serve as the fresh source. CachedData merges the two, so a fresh
 * success also replaces the cached settings. settingsObserveNotNull strips the response wrapper
 * for callers that only need the settings.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.settings.AppSettings
import payload.Payload

internal class ObservableAppSettings(
  private val cancellation: Cancellation,
  private val encryptionRepository: EncryptionRepository,
  observableUserSettings: ObservableUserSettings,
) {

  val appSettings = initAppSettings(observableUserSettings.userSettings)

  private fun initAppSettings(
    userSettings: ObservableData<Response<Payload<User>?, Void>?>
  ): ObservableData<Response<AppSettings, Nothing>> {
    val cachedSettings = encryptionRepository.getObject(
      "settings",
      AppSettings::class.java
    ).toMutableObservableData()
    // A null response stays null; inside a response, a null payload maps to null settings.
    val freshSettings = Transformations.map(userSettings) {
      it?.map { payload ->
        payload?.let { AppSettings.extractSettings(it) }
      }
    }
    return CachedData(cachedSettings, freshSettings, cancellation)
  }

  fun settingsObserveNotNull(callback: (AppSettings) -> Unit) {
    // The callback sees only the settings inside the response, never its status.
    Transformations.observeNotNull(Transformations.map(appSettings) {
      it?.data
    }, cancellation, callback)
  }
}
