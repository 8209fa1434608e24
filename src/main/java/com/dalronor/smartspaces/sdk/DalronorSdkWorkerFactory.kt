/*
 * Creates WorkManager workers for five worker classes, matched on the class name that WorkManager
 * passes in. Each match builds the worker, then sets its use case or data source from the Koin
 * container. This happens inside apply, before the worker goes back to WorkManager. Any other
 * class name returns null, and WorkerFactory treats that as this factory not handling the class.
 */
package com.dalronor.smartspaces.sdk

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dalronor.blueid.SyncBlueIdWorker
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustedServiceWorker
import com.dalronor.util.koin.DalronorKoinComponent
import androidx.work.WorkerFactory

class DalronorSdkWorkerFactory : WorkerFactory(), DalronorKoinComponent {
    @Suppress("LongMethod", "LongOperation")
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        // The match compares against Class.name. If a worker class is renamed or moved, its name
        // string changes, and work stored under the old name falls through to null.
        return when (workerClassName) {
            LoginTapkeyWorker::class.java.name ->
                LoginTapkeyWorker(appContext, workerParameters).apply {
                    // Passing null as the qualifier and null as the parameters makes Koin resolve
                    // the default binding for the type. Koin throws if no definition is
                    // registered.
                    loginTapkeyUseCase = getKoin()
                            .get(LoginTapkeyUseCase::class, null, null)
                }
            UpdateTapkeyAccessTokenWorker::class.java.name ->
                UpdateTapkeyAccessTokenWorker(appContext, workerParameters).apply {
                    updateTapkeyAccessTokenUseCase = getKoin()
                            .get(UpdateTapkeyAccessTokenUseCase::class, null, null)
                }
            PollTapkeyTrustedServiceWorker::class.java.name ->
                PollTapkeyTrustedServiceWorker(appContext, workerParameters).apply {
                    pollTapkeyTrustServiceUseCase = getKoin()
                            .get(PollTapkeyTrustServiceUseCase::class, null, null)
                }
            SyncBlueIdWorker::class.java.name ->
                SyncBlueIdWorker(appContext, workerParameters).apply {
                    blueIDSdkDataSource = getKoin()
                            .get(BlueIDSdkDataSource::class, null, null)
                }
            RefreshAuthTokenWorker::class.java.name ->
                RefreshAuthTokenWorker(appContext, workerParameters).apply {
                    refreshAuthTokenUseCase = getKoin()
                            .get(RefreshAuthTokenUseCase::class, null, null)
                }
            else -> null
        }
    }
}
