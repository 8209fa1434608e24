/*
 * Builds WorkManager workers by class name, creating the push-token registration worker and
 * filling its two dependencies from Koin; any other name returns null so WorkManager can fall back
 * to its default creation.
 */
package com.dalronor.smartworkspace.app.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.push.PushNotificationController
import org.koin.core.component.KoinComponent
import org.koin.ext.getFullName

class AppWorkerFactory : WorkerFactory(), KoinComponent {
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            RegisterPushNotificationTokenWorker::class.getFullName() ->
                RegisterPushNotificationTokenWorker(appContext, workerParameters).apply {
                    // Both fields are set right after construction, before WorkManager can call
                    // doWork, because the worker keeps them as lateinit properties.
                    pushNotificationController = getKoin().get<PushNotificationController>()
                    firebaseRepository = getKoin().get<FirebaseRepository>()
                }
            else -> null
        }
}
