package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi

internal class ObservableUnits(
    observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val restApi: RestApi
) {

    /**
     * The user's units, fetched again for every new token. The map only drops the nullable
     * response from the type; observers get null values either way.
     */
    val units: ObservableData<Response<List<BeUnit>, Void>> = Transformations.map(
        observableAuthToken.switchNotNull {
            observableRetrofitCallFactory.enqueueCall(restApi.units()).unpackJsonApi()
        }
    ) { it }

    /**
     * Nothing is returned here. The refreshed units reach observers through units.
     */
    fun refreshUnits() {
        observableRetrofitCallFactory.refresh(restApi.units())
    }
}
