/*
 * Builds the Koin module for the encryption layer: one shared Encryptor, and a new data source and
 * repository per injection. The graph must supply a Context and a Gson.
 */
package com.dalronor.encryption.koin

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.EncryptionRepositoryImpl
import com.dalronor.encryption.EncryptorDataSource
import com.dalronor.encryption.EncryptorDataSourceImpl
import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.serializer.gson.GsonSerializer

import org.koin.dsl.module

object EncryptionKoinModule {

    fun module() = module {

        // single means every data source and repository shares this Encryptor's stored values and
        // status.
        single {
            Encryptor.create(
                alias = "sw-backend-encryptor",
                context = get(),
                serializer = GsonSerializer.create(
                    gson = get()
                )
            )
        }

        // factory builds a new wrapper per request, all around the same Encryptor.
        factory<EncryptorDataSource> { EncryptorDataSourceImpl(encryptor = get()) }

        factory<EncryptionRepository> { EncryptionRepositoryImpl(encryptorDataSource = get()) }
    }
}
