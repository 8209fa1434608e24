package com.dalronor.smartspaces.backend

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.BlueIdOpenStatus
import com.dalronor.smartspaces.backend.model.ChangePassword
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableBookings
import com.dalronor.smartspaces.backend.observables.ObservableUnits
import com.dalronor.smartspaces.backend.observables.ObservableUser
import com.dalronor.smartspaces.backend.storage.ActuatorRequest
import com.dalronor.smartspaces.backend.storage.ActuatorRequestDao
import com.dalronor.smartspaces.backend.storage.UserDeviceStatistics
import com.dalronor.smartspaces.backend.storage.UserDeviceStatisticsDao
import com.dalronor.smartspaces.backend.transport.RestApi
import payload.Payload
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import retrofit2.Call
import timber.log.Timber

/**
 * Statistics and open status reports are first written to the backup database and deleted once
 * the backend has answered them, so none is lost without a connection: kept reports go out with
 * the next report, RETRY_DELAY_MINUTES after a failed connection, and whenever a new token arrives.
 * All sending and database work runs on the executor's single thread.
 */
internal class Backend(
    @Suppress("UNUSED_PARAMETER") baseHttpUrl: HttpUrl,
    private val restApi: RestApi,
    observableBackendStatus: ObservableBackendStatus,
    private val observableUser: ObservableUser,
    private val observableUnits: ObservableUnits,
    private val observableBookings: ObservableBookings,
    private val actuatorRequestDao: ActuatorRequestDao,
    private val userDeviceStatisticsDao: UserDeviceStatisticsDao,
    private val executor: ScheduledExecutorService,
    private val gson: Gson,
    private val cancellation: Cancellation
) : BackendInterface, BackendBookingRepository {

    override val units: ObservableData<Response<List<BeUnit>, Void>> = observableUnits.units

    override val status: ObservableData<BackendStatus> = observableBackendStatus.data

    // Only read and written on the executor's thread.
    private var retryScheduled = false

    init {
        observableBackendStatus.observableAuthToken.observeNotNull { executor.execute { sendKeptReports() } }
    }

    override fun getUser(): ObservableData<Response<User, Void>> = observableUser.user

    override val myBookings: ObservableData<Response<List<BeBooking>, Void>?> = observableBookings.bookings

    override suspend fun createBooking(unitId: String, startsAt: String, endsAt: String?): Result<BeBooking> =
        when (val result = restApi.createBooking(Payload(BeBooking(null, BeBooking.Attributes(unitId, startsAt, endsAt))))) {
            is Result.Error -> result
            is Result.Success -> result.data.data
                ?.let { observableBookings.refreshMyBookings(); Result.Success(it) }
                ?: Result.Error("Created booking missing in the answer")
        }

    override suspend fun endBookingNow(id: String): Result<Unit> =
        restApi.endBooking(id).onSuccess { observableBookings.refreshMyBookings() }

    override fun refreshUnits() = observableUnits.refreshUnits()

    override fun refreshMyBookings() = observableBookings.refreshMyBookings()

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        restApi.changePassword(ChangePassword(currentPassword, newPassword))

    override fun postStatistics(statistics: Statistics, userDeviceId: String) {
        // Serialised here, as the caller may go on changing the statistics.
        val body = gson.toJson(statistics)
        executor.execute {
            userDeviceStatisticsDao.insert(UserDeviceStatistics(userDeviceId = userDeviceId, statistics = body))
            sendKeptReports()
        }
    }

    override fun updateBlueIdOpenStatus(
        requestId: String,
        status: String,
        message: String?,
        unitId: String,
        connectionId: String,
        actuatorId: String,
        action: String,
        userDeviceId: String
    ) {
        val body = gson.toJson(BlueIdOpenStatus(requestId, status, message, unitId, connectionId, actuatorId, action))
        executor.execute {
            actuatorRequestDao.insert(ActuatorRequest(userDeviceId = userDeviceId, openStatus = body))
            sendKeptReports()
        }
    }

    /**
     * Sent once; a failure is only logged.
     */
    override fun postBlueIdDeviceDetails(blueIdDeviceDetails: BlueIdDeviceDetails) {
        executor.execute {
            try {
                answered(restApi.postBlueIdDeviceDetails(blueIdDeviceDetails))
            } catch (e: IOException) {
                Timber.w(e, "BlueID device details not sent")
            }
        }
    }

    // Oldest first; stops at the first report that can't go yet. A report refused for want of a
    // valid token waits for the next token.
    private fun sendKeptReports() {
        if (cancellation.isCancelled()) return
        try {
            for (kept in userDeviceStatisticsDao.getAll()) {
                val statistics = gson.fromJson(kept.statistics, Statistics::class.java)
                if (!answered(restApi.postStatistics(kept.userDeviceId, statistics))) return
                userDeviceStatisticsDao.delete(kept)
            }
            for (kept in actuatorRequestDao.getAll()) {
                val openStatus = gson.fromJson(kept.openStatus, BlueIdOpenStatus::class.java)
                if (!answered(restApi.updateBlueIdOpenStatus(kept.userDeviceId, openStatus))) return
                actuatorRequestDao.delete(kept)
            }
        } catch (e: IOException) {
            Timber.w(e, "Backend not reached, reports kept")
            if (!retryScheduled) {
                retryScheduled = true
                executor.schedule({
                    retryScheduled = false
                    sendKeptReports()
                }, RETRY_DELAY_MINUTES, TimeUnit.MINUTES)
            }
        }
    }

    /**
     * Runs the call; false when the backend refused it for want of a valid token. Throws
     * IOException when the backend was not reached.
     */
    private fun answered(call: Call<Unit>): Boolean {
        val response = call.execute()
        if (!response.isSuccessful) {
            Timber.w("${call.request().method} ${call.request().url} answered ${response.code()}")
        }
        return response.code() != HttpURLConnection.HTTP_UNAUTHORIZED
    }

    private companion object {
        const val RETRY_DELAY_MINUTES = 1L
    }
}
