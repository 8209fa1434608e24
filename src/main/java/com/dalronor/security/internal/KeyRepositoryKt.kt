/*
 * Formats a public key as PEM text around the Base64 of its encoded bytes.
 */
@file:JvmName("KeyRepositoryKt")

package com.dalronor.security.internal

import android.util.Base64
import java.security.PublicKey

fun PublicKey.asString(): String {
    val stringBuilder = StringBuilder()
    stringBuilder.append("-----BEGIN PUBLIC KEY-----\n")
    // DEFAULT adds line breaks and a trailing newline, so the END marker begins its own line.
    stringBuilder.append(Base64.encodeToString(encoded, Base64.DEFAULT))
    stringBuilder.append("-----END PUBLIC KEY-----")
    return stringBuilder.toString()
}
