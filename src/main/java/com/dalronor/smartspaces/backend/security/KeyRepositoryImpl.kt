/*
 * Gives the security layer the device's RSA keys by delegating both getters to
 * ObservableRsaEncryption, so the first call of either may load or create the pair.
 */
package com.dalronor.smartspaces.backend.security

import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import java.security.PrivateKey
import java.security.PublicKey

/**
 * The device's RSA keys, as held by [ObservableRsaEncryption].
 */
internal class KeyRepositoryImpl(private val observableRsaEncryption: ObservableRsaEncryption) : KeyRepository {

    /**
     * Suspends while the pair is loaded or generated on first use.
     */
    override suspend fun getPrivateKey(): PrivateKey = observableRsaEncryption.privateKey()

    override suspend fun getPublicKey(): PublicKey = observableRsaEncryption.publicKey()
}
