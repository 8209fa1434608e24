/*
 * Schedules and runs a background job that renews the auth token about once a day while the device
 * has a network connection. The companion builds a single periodic request and registers it under
 * a fixed unique name. doWork runs the injected use case, logs its result and maps it to a
 * WorkManager outcome.
 */
package com.dalronor.smartspaces.backend

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.util.worker.PeriodicWorkParameter
import com.dalronor.util.worker.enqueueUniquePeriodicWork
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RefreshAuthTokenWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * The period is 24 hours with a 15-minute flex, so each run falls within the last 15
         * minutes of its period.
         */
        private val periodicWorkRequest = PeriodicWorkRequest.Builder(RefreshAuthTokenWorker::class.java, 24, TimeUnit.HOURS, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag("DalronorSdkWorker")
            .build()

        /**
         * KEEP leaves any already pending request under this name untouched, so repeated enqueue
         * calls do not reset the schedule.
         */
        private val periodicWorkParameter = PeriodicWorkParameter("${RefreshAuthTokenWorker::class.java.name}-Periodic", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest)

        fun enqueueUniquePeriodicWork(workManager: WorkManager) {
            workManager.enqueueUniquePeriodicWork(periodicWorkParameter)
        }

    }

    /**
     * This must be assigned before doWork runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var refreshAuthTokenUseCase: RefreshAuthTokenUseCase

    override suspend fun doWork(): Result {
        val result = refreshAuthTokenUseCase.execute()
        Timber.i("$result")
        return when (result) {
            is RefreshAuthTokenResult.Failure -> Result.failure()
            is RefreshAuthTokenResult.Success -> Result.success()
        }
    }
}
