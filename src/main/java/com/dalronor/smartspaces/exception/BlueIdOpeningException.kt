package com.dalronor.smartspaces.exception

/**
 * An exception that is thrown when there was a problem with opening of a SecureObject
 */
open class BlueIdOpeningException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
