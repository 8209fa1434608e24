/*
 * A sealed base exception, so its subclasses must share this package and module.
 */
package com.dalronor.smartspaces.exception

sealed class SmartSpacesSdkException(message: String) : Exception(message)
