/*
 * Implements the repository by forwarding each call unchanged to the injected EncryptorDataSource,
 * so all behaviour comes from that source.
 */
package com.dalronor.encryption

import javax.crypto.SecretKey

internal class EncryptionRepositoryImpl(
    private val encryptorDataSource: EncryptorDataSource
) : EncryptionRepository {

    override fun getData(alias: String) = encryptorDataSource.getData(alias)

    override fun <T> getObject(alias: String, clazz: Class<T>) =
        encryptorDataSource.getObject(alias, clazz)

    override fun contains(alias: String) = encryptorDataSource.contains(alias)

    override fun encrypt(alias: String, data: String, secretKey: SecretKey) =
        encryptorDataSource.encrypt(alias, data, secretKey)

    override fun generateSecretKey() = encryptorDataSource.generateSecretKey()

    override fun destroy() = encryptorDataSource.destroy()

    /**
     * A getter, so every read asks the data source again; with EncryptorDataSourceImpl this yields
     * a newly mapped LiveData each time.
     */
    override val status get() = encryptorDataSource.status
}
