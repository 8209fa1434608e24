/*
 * Runs the Tapkey login as a WorkManager job that keeps retrying until the login use case
 * succeeds. The companion builds a one-time request that waits for a network connection and backs
 * off linearly. It also pairs that request with the class name and the REPLACE policy.
 * loginTapkeyUseCase must be assigned before WorkManager calls doWork.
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
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.util.worker.UniqueWorkParameter
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class LoginTapkeyWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * The constructor never sets this, so if doWork reads it while it is unassigned, it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginTapkeyUseCase: LoginTapkeyUseCase

    override suspend fun doWork(): ListenableWorker.Result {
        // Every error becomes retry with no attempt cap here, so WorkManager reschedules by the
        // backoff criteria.
        return when (val result = loginTapkeyUseCase.execute()) {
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

        val CLASS_NAME = LoginTapkeyWorker::class.java.name

        internal fun oneTimeWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequest
                .Builder(LoginTapkeyWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .addTag("DalronorSdkWorker")
                .build()
        }

        /**
         * Each call builds a new request, and REPLACE cancels any pending job under the same name.
         */
        fun uniqueWorkParameter() = UniqueWorkParameter(
            CLASS_NAME,
            ExistingWorkPolicy.REPLACE,
            oneTimeWorkRequest()
        )
    }
}
