/*
 * Polls the SDK every 10 seconds and shares the resulting secure object IDs as one hot flow. On
 * each poll of an initialized SDK, it emits the current set and then synchronizes if the last sync
 * is over 30 seconds old. Otherwise it logs an error and waits. Every caller of
 * getSecureObjectIdsFlow gets the same shared instance.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.isActive
import org.threeten.bp.Instant
import timber.log.Timber
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.seconds

internal class GetBlueIdSecureIdsUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob().plus(BackgroundDispatcher.getBackground(Dispatchers)))
) : GetBlueIdSecureIdsUseCase {
    /**
     * distinctUntilChanged drops sets equal to the previous one. WhileSubscribed runs the loop
     * only while collectors exist, and replay 1 gives late collectors the latest set.
     */
    private val secureObjectIdsFlow: Flow<Set<String>> = flow {
        while (coroutineContext.isActive) {
            if (!blueIDSdkDataSource.isInitialized()) {
                Timber.e("BlueId Sdk not initialized")
            } else {
                // A null dataOrNull is emitted as an empty set.
                val secureObjectIds = blueIDSdkDataSource.getSecureObjectIds().dataOrNull.orEmpty()
                Timber.d("secureObjectIds = $secureObjectIds")
                emit(secureObjectIds)
                syncBlueIdSdkIfRequired(blueIDSdkDataSource.lastSynchronizationDate())
            }
            // This runs after both branches, so an uninitialized SDK is also rechecked every 10
            // seconds.
            delay(REFRESH_SECURE_OBJECT_IDS_INTERVAL)
        }
    }.distinctUntilChanged().shareIn(
        scope = coroutineScope,
        started = SharingStarted.WhileSubscribed(),
        replay = 1
    )

    private suspend fun syncBlueIdSdkIfRequired(lastSync: Instant) {
        // For example, a sync 45 seconds ago falls before now minus 30 seconds, so synchronize
        // runs; a sync 20 seconds ago is skipped.
        if (lastSync < Instant.now().minusSeconds(30)) {
            Timber.d("synchronize")
            blueIDSdkDataSource.synchronize()
        }
    }

    override fun getSecureObjectIdsFlow() = secureObjectIdsFlow

    companion object {
        private val REFRESH_SECURE_OBJECT_IDS_INTERVAL = 10.seconds
    }
}
