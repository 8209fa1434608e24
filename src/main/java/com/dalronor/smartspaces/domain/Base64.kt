/*
 * Decodes its Base64 string with Android's DEFAULT flag settings.
 */
package com.dalronor.smartspaces.domain

@JvmInline
value class Base64(val value: String) {

    fun decode(): ByteArray = android.util.Base64.decode(value.toByteArray(), android.util.Base64.DEFAULT)
}
