/*
 * Refreshes the Tapkey access token in a WorkManager job that retries on every failure. The
 * companion object holds a ready UniqueWorkParameter. It is keyed by the class name, uses the
 * REPLACE policy, and wraps a one-time request that needs network and backs off linearly by
 * ten-minute steps. updateTapkeyAccessTokenUseCase must be set before doWork runs.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.util.worker.UniqueWorkParameter
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class UpdateTapkeyAccessTokenWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * This is not set by the constructor, so if doWork reads it while it is unassigned, it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updateTapkeyAccessTokenUseCase: UpdateTapkeyAccessTokenUseCase

    override suspend fun doWork(): ListenableWorker.Result {
        Timber.d("do work")
        // Errors are logged and mapped to retry with no limit here, and success ends the job.
        return when (val result = updateTapkeyAccessTokenUseCase.execute()) {
            is com.dalronor.response.Result.Error -> {
                Timber.e(result.throwable)
                Timber.d("retry worker")
                ListenableWorker.Result.retry()
            }
            is com.dalronor.response.Result.Success -> {
                Timber.d("success")
                ListenableWorker.Result.success()
            }
        }
    }

    companion object {
        /**
         * This is built once when the companion object initialises. Every use of the constant
         * shares one request object, and "createWorkRequest" is logged only then.
         */
        val UNIQUE_WORK_PARAMETER = UniqueWorkParameter(
            UpdateTapkeyAccessTokenWorker::class.java.name,
            ExistingWorkPolicy.REPLACE,
            oneTimeWorkRequest()
        )

        internal fun oneTimeWorkRequest(): OneTimeWorkRequest {
            Timber.d("createWorkRequest")
            return OneTimeWorkRequest
                .Builder(UpdateTapkeyAccessTokenWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("DalronorSdkWorker")
                .build()
        }
    }
}
