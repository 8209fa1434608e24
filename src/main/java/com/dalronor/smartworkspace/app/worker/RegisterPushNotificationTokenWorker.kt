/*
 * Sends the Firebase device token to the backend as a one-time background job. createWorkRequest
 * builds the request, which runs only with a network connection and retries with linear backoff.
 * The factory must inject both dependencies before doWork runs. doWork reads the token first, then
 * registers it, and maps each outcome to a WorkManager result.
 */
package com.dalronor.smartworkspace.app.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.push.PushNotificationController
import com.dalronor.response.Result
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class RegisterPushNotificationTokenWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object {
        fun createWorkRequest(): WorkRequest =
            OneTimeWorkRequest.Builder(RegisterPushNotificationTokenWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("RegisterPushNotificationTokenWorker")
                .build()
    }

    /**
     * Set by AppWorkerFactory; reading it before then throws UninitializedPropertyAccessException.
     */
    internal lateinit var pushNotificationController: PushNotificationController

    internal lateinit var firebaseRepository: FirebaseRepository

    override suspend fun doWork(): ListenableWorker.Result {
        // A missing token ends the work as a failure, so no retry is scheduled; only a failed
        // transmission asks for a retry.
        return when (val deviceToken = firebaseRepository.getDeviceToken()) {
            is com.dalronor.response.Result.Error -> {
                Timber.d("no firebase device token available")
                ListenableWorker.Result.failure()
            }
            is com.dalronor.response.Result.Success -> {
                when (val registration = pushNotificationController.registerFirebaseDeviceToken(deviceToken.data)) {
                    is com.dalronor.response.Result.Error -> {
                        Timber.d("error while transmitting firebase device token, schedule a retry, reason: ${registration.throwable}")
                        ListenableWorker.Result.retry()
                    }
                    is com.dalronor.response.Result.Success -> {
                        Timber.d("successfully transmitted firebase device token (${deviceToken.data}) to backend")
                        ListenableWorker.Result.success()
                    }
                }
            }
        }
    }
}
