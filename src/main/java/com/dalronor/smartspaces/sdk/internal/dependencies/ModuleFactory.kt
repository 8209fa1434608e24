/*
 * Returns a KoinModulesFactory that captures the SDK configuration and builds a new module list on
 * each createModules call. The list holds a module binding the given Context, the SDK module
 * carrying the reload hook and debug flag, and the feature modules. The module lists of the
 * Tapkey, BlueId and backend libraries are appended at the end.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import android.app.Application
import android.content.Context
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.dalronor.blueid.koin.BlueIdKoinModule
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.blescanner.koin.BleScannerKoinModule
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.internal.koin.DomainKoinModule
import com.dalronor.smartspaces.payload.koin.PayloadKoinModule
import com.dalronor.smartspaces.qrcode.koin.QrCodeKoinModule
import com.dalronor.smartspaces.sdk.internal.ble.gatt.koin.GattKoinModule
import com.dalronor.tapkey.koin.TapkeyKoinModule
import com.dalronor.util.koin.DependencyReload
import com.dalronor.util.koin.KoinModulesFactory
import com.dalronor.util.koin.UtilsKoinModule
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * application is used only by the Tapkey modules, while context feeds the Context binding and the
 * data and utils modules.
 */
fun createKoinModuleFactory(
    context: Context,
    application: Application,
    baseHttpUrl: HttpUrl,
    clientId: String,
    certificatePinner: CertificatePinner,
    adapters: Map<ScalarType, CustomTypeAdapter<*>>,
    isDebugApp: Boolean,
) = object : KoinModulesFactory {
    // Called once per container build, so every reload gets a newly built list. The reload hook
    // reaches only SdkKoinModule.
    override fun createModules(dependencyReload: DependencyReload): List<Module> =
        listOf(
            module {
                // Exposes the captured context, so other definitions can resolve Context with
                // get().
                single<Context> { context }
            },
            SdkKoinModule.module(dependencyReload, isDebugApp),
            DataKoinModule.module(context),
            PayloadKoinModule.module(),
            QrCodeKoinModule.module(),
            DomainKoinModule.module(
                clientId,
            ),

            // utils
            UtilsKoinModule.module(context),

            // ble and gatt
            BleScannerKoinModule.module(),
            GattKoinModule.module(),

            EncryptionKoinModule.module(),

        ) +
        TapkeyKoinModule.allModules(application) +
        BlueIdKoinModule.allModules() +
        BackendKoinModule.allModules(baseHttpUrl, clientId, certificatePinner, adapters)
}
