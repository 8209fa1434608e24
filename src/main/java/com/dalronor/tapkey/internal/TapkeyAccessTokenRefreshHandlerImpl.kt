/*
 * Tapkey token refresh handler that never produces a token itself. Each refresh request fails at
 * once, and a reported refresh failure enqueues unique work that updates the access token in the
 * background.
 */
package com.dalronor.tapkey.internal

import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.util.worker.enqueueUniqueWork
import com.tapkey.mobile.auth.TokenRefreshHandler
import com.tapkey.mobile.concurrent.CancellationToken
import com.tapkey.mobile.concurrent.Promise
import com.tapkey.mobile.concurrent.PromiseSource
import com.tapkey.mobile.error.TkException
import timber.log.Timber

class TapkeyAccessTokenRefreshHandlerImpl(
    private val workManager: WorkManager
) : TokenRefreshHandler {

    override fun onRefreshFailed(userId: String) {
        Timber.d("onRefreshFailed for userId: $userId")
        workManager.enqueueUniqueWork(UpdateTapkeyAccessTokenWorker.UNIQUE_WORK_PARAMETER)
    }

    override fun refreshAuthenticationAsync(
        userId: String,
        cancellationToken: CancellationToken
    ): Promise<String?> {
        Timber.i("refreshAuthenticationAsync, userId = $userId, cancellationToken = $cancellationToken")
        val promise = PromiseSource<String>()
        // The promise is failed before it is returned, so callers get the exception right away
        // without waiting.
        promise.setException(TkException("AuthenticationErrorCodes.TokenRefreshFailed"))
        return promise.promise
    }
}
