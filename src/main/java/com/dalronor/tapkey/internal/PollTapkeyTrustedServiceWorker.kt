/*
 * Background worker that polls the Tapkey trust service and maps the use case result onto a
 * WorkManager success or failure. The companion builds one-time and periodic requests that share a
 * connected-network constraint and a common tag. The one-time request can be chained after other
 * work. The periodic parameter pairs a request with a unique name and a replace policy. The use
 * case field has to be assigned before doWork runs.
 */
package com.dalronor.tapkey.internal

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.dalronor.response.Result
import com.dalronor.util.worker.PeriodicWorkParameter
import timber.log.Timber
import java.util.concurrent.TimeUnit

class PollTapkeyTrustedServiceWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Must be set before the work runs.
     */
    lateinit var pollTapkeyTrustServiceUseCase: PollTapkeyTrustServiceUseCase

    override suspend fun doWork(): ListenableWorker.Result {
        Timber.d("do work")
        return when (val result = pollTapkeyTrustServiceUseCase.execute()) {
            is Result.Error -> {
                Timber.e(result.throwable)
                // A failure result is final for this run: WorkManager does not retry it, and any
                // work chained after it does not run.
                ListenableWorker.Result.failure()
            }
            is com.dalronor.response.Result.Success -> {
                Timber.d("success")
                ListenableWorker.Result.success()
            }
        }
    }

    companion object {

        private val REPEAT_INTERVAL_TIME_UNIT = TimeUnit.HOURS
        private val FLEX_INTERVAL_TIME_UNIT = TimeUnit.MINUTES
        /**
         * Shared by both requests, so neither runs until a network connection is available.
         */
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        fun oneTimeWorkRequest(): OneTimeWorkRequest {
            Timber.d("createOneTimeWorkRequest")
            return OneTimeWorkRequest.Builder(PollTapkeyTrustedServiceWorker::class.java)
                .setConstraints(constraints)
                .addTag("DalronorSdkWorker")
                .build()
        }

        fun periodicWorkParameter(): PeriodicWorkParameter {
            return PeriodicWorkParameter(
                PollTapkeyTrustedServiceWorker::class.java.name + "-Periodic",
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest()
            )
        }

        internal fun periodicWorkRequest(): PeriodicWorkRequest {
            Timber.d("createPeriodicWorkRequest")
            // Runs once every 8 hours, at some point within a 15-minute flex window at the end of
            // each period.
            return PeriodicWorkRequest.Builder(
                PollTapkeyTrustedServiceWorker::class.java,
                8, REPEAT_INTERVAL_TIME_UNIT,
                15, FLEX_INTERVAL_TIME_UNIT
            ).setConstraints(constraints)
                .addTag("DalronorSdkWorker")
                .build()
        }
    }
}
