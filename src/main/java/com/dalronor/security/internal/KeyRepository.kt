/*
 * Supplies the private key and the public key, each through a suspending call.
 */
package com.dalronor.security.internal

import java.security.PrivateKey
import java.security.PublicKey

interface KeyRepository {
    suspend fun getPrivateKey(): PrivateKey
    suspend fun getPublicKey(): PublicKey
}
