package com.dalronor.smartspaces.sdk.model

/**
 * The signed-in user as the SDK hands it to the app.
 */
data class User(val id: String, val fullName: String?, val email: String?)
