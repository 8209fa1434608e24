package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.model.User

/**
 * The signed-in user, taken from the same user document as the settings.
 */
internal class ObservableUser(
    private val cancellation: Cancellation,
    observableUserSettings: ObservableUserSettings
) {

    val user: ObservableData<Response<User, Void>> =
        Transformations.map(observableUserSettings.userSettings) { response -> response?.map { it?.data } }

    /**
     * Calls back with every loaded user, the current one first.
     */
    fun userObserveNotNull(callback: (User) -> Unit) {
        Transformations.observeNotNull(Transformations.map(user) { it?.data }, cancellation, callback)
    }
}
