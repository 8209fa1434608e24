/*
 * Exposes the user status as observable data for use inside the SDK.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.observable.ObservableData

interface InternalUserManager {
    val userStatusObservable: ObservableData<UserManager.Status>
}
