package com.dalronor.testing

import android.app.Application
import android.content.Context
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.observable.Cancellation
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.internal.koin.RegisterMobileDeviceUseCaseFactory
import com.dalronor.util.koin.UtilsKoinModule
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module

const val CLIENT_ID = "smartworkspace-app"

/** The backend's modules with the singles the SDK container adds beside them, and the given modules. */
fun sdkTestGraph(app: Application, baseUrl: String, vararg extra: Module): Koin = koinApplication {
    modules(
        listOf(
            module {
                single<Context> { app }
                single { Cancellation() }
                single<Time.TimeProvider> { AndroidTimeProvider }
                factory(definition = RegisterMobileDeviceUseCaseFactory(CLIENT_ID))
            },
            DataKoinModule.module(app),
            UtilsKoinModule.module(app),
            EncryptionKoinModule.module()
        ) + BackendKoinModule.allModules(baseUrl.toHttpUrl(), CLIENT_ID, CertificatePinner.DEFAULT, emptyMap()) + extra
    )
}.koin
