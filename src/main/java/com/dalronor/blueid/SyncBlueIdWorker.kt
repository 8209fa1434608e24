/*
 * WorkManager worker that runs one BlueID synchronization per execution and turns its outcome into
 * a WorkManager result. The companion builds the periodic request and exposes it through
 * periodicWorkParameter, which the client app enqueues under a unique name. The data source is a
 * lateinit property, so it must be assigned before doWork runs. Otherwise the first access throws
 * UninitializedPropertyAccessException.
 */
package com.dalronor.blueid

import android.content.Context

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters

import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.util.worker.PeriodicWorkParameter

import java.util.concurrent.TimeUnit

import timber.log.Timber

class SyncBlueIdWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        /**
         * Work is held back until a connected network is available, since synchronization needs
         * the network.
         */
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * Repeats every 8 hours, and each run may start within the last 15 minutes of its period.
         */
        private val periodicWorkRequest = PeriodicWorkRequestBuilder<SyncBlueIdWorker>(
            repeatInterval = 8,
            repeatIntervalTimeUnit = TimeUnit.HOURS,
            flexTimeInterval = 15,
            flexTimeIntervalUnit = TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .addTag("DalronorSdkWorker")
            .build()

        /**
         * Defines the [PeriodicWorkParameter] that the client app can enqueue on the WorkManager
         * to run this worker periodically, keeping an already enqueued one.
         */
        val periodicWorkParameter = PeriodicWorkParameter(
            uniqueWorkName = SyncBlueIdWorker::class.java.name + "-Periodic",
            existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP,
            periodicWorkRequest = periodicWorkRequest
        )

    }

    /**
     * Must be injected before WorkManager calls doWork.
     */
    lateinit var blueIDSdkDataSource : BlueIDSdkDataSource

    override suspend fun doWork(): Result {
        Timber.d("doWork")
        Timber.d("call synchronize")
        val syncResult = blueIDSdkDataSource.synchronize()
        Timber.d(syncResult.toString())
        // An Error becomes failure rather than retry, so a failed sync is not retried early and
        // waits for the next periodic run.
        return when (syncResult) {
            is com.dalronor.response.Result.Success -> { Result.success() }
            is com.dalronor.response.Result.Error -> { Result.failure() }
        }
    }
}
