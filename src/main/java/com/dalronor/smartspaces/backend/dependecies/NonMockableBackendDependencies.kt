/*
 * Builds a Koin module of backend singletons: a JSON-file preferences store, a MessagesFactory, an
 * HTTP client and an Apollo client and service made by Transport. The base URL, certificate pinner
 * and Apollo scalar adapters come in as parameters. Every other dependency is resolved from the
 * container when a single is first requested.
 */
package com.dalronor.smartspaces.backend.dependecies

import android.content.Context
import com.dalronor.aliolihttp.AlioliHttpInterceptorFactory
import com.dalronor.filepreferences.FilePreferences
import com.dalronor.smartspaces.backend.MessagesFactory
import com.dalronor.smartspaces.backend.transport.AuthTokenInterceptor
import com.dalronor.smartspaces.backend.transport.FunkyCachingInterceptor
import com.dalronor.smartspaces.backend.transport.SecureHeadersInterceptor
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.backend.transport.Transport
import com.dalronor.smartspaces.backend.transport.UserAgentInterceptor
import com.apollographql.apollo.api.ScalarType
import com.apollographql.apollo.api.CustomTypeAdapter
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import java.io.File
import org.koin.dsl.module

object NonMockableBackendDependencies {

    fun module(
        baseHttpUrl: HttpUrl,
        certificatePinner: CertificatePinner,
        apolloTypeAdapters: Map<ScalarType, CustomTypeAdapter<*>>
    ) = module {
        single {
            val context: Context = this.get()

            // The file sits in noBackupFilesDir, so Android auto-backup skips it; it is created
            // and migrated once, on first resolution of this single.
            val preferences = FilePreferences.create(File(context.noBackupFilesDir, "sw-backend-prefs.json"))

            // carry over values from the former platform shared preferences file
            FilePreferences.migrate(context, "sw-backend-prefs", preferences)

            preferences
        }

        // The third argument goes through the qualified observableRsaEncryption extension; the
        // other eight are resolved by parameter type.
        single {
            MessagesFactory(
                get(),
                get(),
                observableRsaEncryption,
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }

        single {
            // One FunkyCachingInterceptor supplies two hooks: application goes into the first
            // interceptor list, network into the second.
            val funkyCachingInterceptor = FunkyCachingInterceptor(this.get())

            val context: Context = this.get()

            // SecureHeadersInterceptor and ServerTimeInterceptor are fetched, not built here, so
            // they must already be bound in the container.
            Transport.createClient(
                context,
                certificatePinner,
                listOf(
                    funkyCachingInterceptor.application,
                    AuthTokenInterceptor(this.get()),
                    UserAgentInterceptor.init(context),
                    AlioliHttpInterceptorFactory.create(context),
                    this.get<SecureHeadersInterceptor>()
                ),
                listOf(
                    funkyCachingInterceptor.network,
                    this.get<ServerTimeInterceptor>()
                )
            )
        }

        single {
            // The Apollo client and the service are both given baseHttpUrl, so both target the
            // module's configured server.
            Transport.createApolloClient(this.get(), this.get(), baseHttpUrl, apolloTypeAdapters)
        }

        single {
            Transport.createService(this.get(), baseHttpUrl, this.get())
        }
    }
}
