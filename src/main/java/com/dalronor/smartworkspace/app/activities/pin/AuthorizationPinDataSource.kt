/*
 * Exposes a nullable stored Pin, plus calls to store or remove it.
 */
package com.dalronor.smartworkspace.app.activities.pin

interface AuthorizationPinDataSource {

    val pin: Pin?

    fun put(pin: Pin)

    fun removePin()
}
