package com.dalronor.core

import com.dalronor.smartspaces.sdk.UserManager

val UserManager.isUserLoggedIn: Boolean
    get() = statusLiveData.value.run {
        this == UserManager.Status.Ready
                // Initializing also counts as logged in
                || this == UserManager.Status.Initializing
    }
