package com.dalronor.smartworkspace.app.utils

import androidx.lifecycle.LifecycleOwner
import com.dalronor.smartspaces.sdk.UserManager

/**
 * Follows the user's status while the owner is started: a login made in this session (NotLoggedIn
 * followed by a logged-in status) unlocks the app, as the user has just proved who they are.
 */
class LoginTracker(userManager: UserManager, lifecycleOwner: LifecycleOwner, private val lockedState: LockedState) {

    private var wasLoggedOut = false

    init {
        userManager.statusLiveData.observe(lifecycleOwner) { status ->
            when (status) {
                is UserManager.Status.NotLoggedIn -> wasLoggedOut = true
                UserManager.Status.Ready, UserManager.Status.Initializing -> if (wasLoggedOut) {
                    wasLoggedOut = false
                    lockedState.unlock()
                }
                else -> Unit
            }
        }
    }
}
