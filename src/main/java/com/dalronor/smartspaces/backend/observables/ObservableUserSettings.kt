package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import payload.Payload

internal class ObservableUserSettings(
    observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val restApi: RestApi
) {

    /**
     * The user document, which carries the user's settings. It is fetched again for every new
     * token, so a refreshed token also reloads it.
     */
    val userSettings: ObservableData<Response<Payload<User>?, Void>?> =
        observableAuthToken.switchNotNull {
            observableRetrofitCallFactory.enqueueCall(restApi.user())
        }
}
