/*
 * Keeps an observable of the user's bookings, switched on the auth token observable, that enqueues
 * the myBookings call through the call factory and unpacks the JSON:API payload into BeBooking
 * lists.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi

internal class ObservableBookings(
    private val observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val restApi: RestApi
) {

    val bookings = initBookings()

    private fun initBookings(): ObservableData<Response<List<BeBooking>, Void>?> {
        return observableAuthToken
            .switchNotNull {
                observableRetrofitCallFactory.enqueueCall(restApi.myBookings())
                    .unpackJsonApi()
            }
    }

    /**
     * Hands a newly built myBookings call to the factory's refresh instead of to enqueueCall.
     */
    fun refreshMyBookings() {
        observableRetrofitCallFactory.refresh(restApi.myBookings())
    }
}
