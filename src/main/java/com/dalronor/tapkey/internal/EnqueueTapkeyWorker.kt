/*
 * Starts unique Tapkey login work and chains a one-time trust service poll after it, enqueuing
 * both as one continuation.
 */
package com.dalronor.tapkey.internal

import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.util.worker.beginUniqueWork

object EnqueueTapkeyWorker {
    fun enqueueLoginTapkeyWorker(workManager: WorkManager) {
        workManager.beginUniqueWork(LoginTapkeyWorker.uniqueWorkParameter())
            .then(PollTapkeyTrustedServiceWorker.oneTimeWorkRequest())
            .enqueue()
    }
}
