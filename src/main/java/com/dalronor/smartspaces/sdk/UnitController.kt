package com.dalronor.smartspaces.sdk

import androidx.lifecycle.LiveData
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow

/**
 * The user's units (doors, locker boxes), which of them are nearby, and their opening.
 */
interface UnitController {

    val statusLiveData: LiveData<Status>

    /**
     * The units of [type], again on each change of the units or of what is nearby (at most once a
     * [samplePeriod] when given).
     */
    fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type, samplePeriod: Duration? = null): Flow<List<IotUnit>>

    fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>>

    fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal): LiveData<Response<IotUnit, OpeningProgress>>

    sealed class Status {
        /** No user is logged in. */
        object NotLoggedIn : Status()

        /** Bluetooth (or what scanning needs) is off. */
        object BluetoothDisabled : Status()

        /** A BlueID opening is running. */
        object Busy : Status()

        object Ready : Status()
    }
}
