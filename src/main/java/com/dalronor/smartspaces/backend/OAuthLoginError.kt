package com.dalronor.smartspaces.backend

/**
 * A failed OAuth login; cause is the error the login ended with.
 */
class OAuthLoginError(message: String, cause: Throwable) : Exception(message, cause)
