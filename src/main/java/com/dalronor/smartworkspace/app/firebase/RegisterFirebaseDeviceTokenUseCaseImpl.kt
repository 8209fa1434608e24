package com.dalronor.smartworkspace.app.firebase

import androidx.lifecycle.Observer
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.worker.RegisterPushNotificationTokenWorker
import androidx.work.WorkManager

/**
 * Enqueues RegisterPushNotificationTokenWorker once the user's status is Ready, which can follow
 * the login's result by a moment. Call on the main thread.
 */
class RegisterFirebaseDeviceTokenUseCaseImpl(
    private val userManager: UserManager,
    private val workManager: WorkManager
) : RegisterFirebaseDeviceTokenUseCase {

    override fun execute() {
        userManager.statusLiveData.observeForever(object : Observer<UserManager.Status> {
            override fun onChanged(value: UserManager.Status) {
                if (value != UserManager.Status.Ready) return
                userManager.statusLiveData.removeObserver(this)
                workManager.enqueue(RegisterPushNotificationTokenWorker.createWorkRequest())
            }
        })
    }
}
