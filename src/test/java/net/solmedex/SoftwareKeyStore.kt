/*
 * Serves Android's key store under Robolectric: a provider registered under the name
 * "AndroidKeyStore" offers a KeyStore and an EC KeyPairGenerator that share one in-memory map of
 * keys. Code under test asks for a generator, initializes it with a KeyGenParameterSpec, and
 * generates. The private key lands in the map under the spec's alias, and the store later reads it
 * from there. register must run before either getInstance call. No certificates are kept, so only
 * key entries exist.
 */
package net.solmedex

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Android's key store is not in Robolectric: a software provider under its name, holding in memory
 * the keys its KeyPairGenerator (EC) makes from a KeyGenParameterSpec.
 */
object SoftwareKeyStore : Provider("AndroidKeyStore", "1.0", "software AndroidKeyStore for tests") {
    /**
     * Shared by every Store and PairGenerator instance, so a key generated once is seen by any
     * KeyStore instance; only engineDeleteEntry removes entries.
     */
    private val stored = ConcurrentHashMap<String, Key>()

    fun register() {
        // Checking by name makes repeated calls from several tests harmless.
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    init {
        // Each getInstance call gets a fresh engine from newInstance, which picks the engine by
        // the captured service type.
        listOf("KeyStore" to "AndroidKeyStore", "KeyPairGenerator" to "EC").forEach { (type, algorithm) ->
            putService(object : Service(this, type, algorithm, SoftwareKeyStore::class.java.name, null, null) {
                override fun newInstance(parameter: Any?): Any = if (type == "KeyStore") Store() else PairGenerator()
            })
        }
    }

    private class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?) = stored[alias]
        /**
         * With no certificates stored, chains and certificates are always null and certificate
         * entries are refused.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { stored[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { stored.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so concurrent puts or removes don't disturb a caller
         * iterating them.
         */
        override fun engineAliases() = Collections.enumeration(stored.keys.toList())
        override fun engineContainsAlias(alias: String) = stored.containsKey(alias)
        override fun engineSize() = stored.size
        override fun engineIsKeyEntry(alias: String) = stored.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        /**
         * Loading does nothing, so the usual load(null) before use keeps the keys already
         * generated.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    /**
     * Must be initialized with a KeyGenParameterSpec first: the key-size form throws, and any
     * other spec type fails the cast.
     */
    private class PairGenerator : KeyPairGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun initialize(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        /**
         * Delegates to an "EC" generator using the spec's curve parameters. Only the private key
         * is stored under the spec's alias; the public key reaches just the caller.
         */
        override fun generateKeyPair(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(spec.algorithmParameterSpec) }
            .generateKeyPair().also { stored[spec.keystoreAlias] = it.private }
    }
}
