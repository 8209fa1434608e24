/*
 * Builds the Koin module for push support. It holds one shared FirebaseMessaging instance and a
 * lenient JSON parser, plus factory bindings that link the controller to the token use case. That
 * use case in turn resolves a RegisterMobileDeviceUseCase from the same Koin graph.
 */
package com.dalronor.push

import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCaseImpl
import com.dalronor.push.internal.PushNotificationControllerImpl
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.module

class PushPluginInitializer : PluginInitializer {

    companion object {
        /**
         * Shared parser settings: unrecognised keys are skipped, and lenient mode accepts loosely
         * formatted JSON.
         */
        internal val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    override fun koin(): Module = module {
        single {
            FirebaseMessaging.getInstance()
        }
        // These are factory bindings, so each injection builds a fresh controller and use case.
        factory<PushNotificationController> {
            PushNotificationControllerImpl(
                registerFirebaseDeviceTokenUseCase = get()
            )
        }
        factory<RegisterFirebaseDeviceTokenUseCase> {
            RegisterFirebaseDeviceTokenUseCaseImpl(
                registerMobileDeviceUseCase = get()
            )
        }
        single<Json> {
            json
        }
    }
}
