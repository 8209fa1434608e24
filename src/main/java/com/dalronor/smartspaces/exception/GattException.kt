/*
 * An SDK exception that carries a message and an integer error code.
 */
package com.dalronor.smartspaces.exception

class GattException(
    message: String,
    private val errorCode: Int
) : SmartSpacesSdkException(message)
