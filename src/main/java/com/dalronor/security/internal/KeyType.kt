/*
 * Selects which key, public or private, a decryption uses.
 */
package com.dalronor.security.internal

sealed class KeyType {
    object Public : KeyType()
    object Private : KeyType()
}
