/*
 * Wires the Tapkey integration into Koin by binding domain use case interfaces to implementations
 * that all depend, directly or through GetLoggedInTapkeyUserUseCase, on TapkeyFacade, which wraps
 * the Tapkey SDK services. Nine bindings are factories, so each lookup builds a fresh object graph
 * down to a new facade. Only the BLE advertising format and the token refresh handler are singles.
 * allModules pairs this module with the one NonMockableTapkeyDependencies builds from the
 * Application.
 */
package com.dalronor.tapkey.koin

import android.app.Application
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCaseImpl
import com.dalronor.tapkey.internal.TapKeyOpeningProviderImpl
import com.dalronor.tapkey.internal.TapkeyAccessTokenRefreshHandlerImpl
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.facade.TapkeyFacadeImpl
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCase
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCaseImpl
import com.dalronor.tapkey.internal.user.login.IsTapkeyUserLoggedInUseCaseImpl
import com.dalronor.tapkey.internal.user.login.LoginTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.logout.LogoutTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.update.UpdateTapkeyAccessTokenUseCaseImpl
import androidx.work.WorkManager
import com.tapkey.mobile.TapkeyServiceFactory
import com.tapkey.mobile.auth.TokenRefreshHandler
import com.tapkey.mobile.ble.TapkeyBleAdvertisingFormat
import com.tapkey.mobile.ble.TapkeyBleAdvertisingFormatBuilder
import org.koin.core.module.Module
import org.koin.dsl.module

object TapkeyKoinModule {

    /**
     * Koin merges these modules when loaded, so every dependency below that is not declared here,
     * such as TapkeyServiceFactory and WorkManager, must come from another loaded module or resolution fails at
     * get().
     */
    fun allModules(application: Application): List<Module> {
        // Koin's Module.plus operator combines the two modules into the two-element list returned
        // here.
        return module() + NonMockableTapkeyDependencies.module(application)
    }

    @Suppress("LongMethod")
    private fun module(): Module {
        return module {
            // GetTapkeyAccessToken has no definition in this module, so it must come from another
            // loaded module.
            factory<UpdateTapkeyAccessTokenUseCase> {
                UpdateTapkeyAccessTokenUseCaseImpl(
                    get<TapkeyFacade>(),
                    get<GetLoggedInTapkeyUserUseCase>(),
                    get<GetTapkeyAccessToken>()
                )
            }
            // Resolving this builds two separate TapkeyFacadeImpl instances, because both bindings
            // are factories: one is passed directly, and the other is reached through
            // IsTapkeyUserLoggedInUseCase, then GetLoggedInTapkeyUserUseCase, then TapkeyFacade.
            factory<LoginTapkeyUseCase> {
                LoginTapkeyUseCaseImpl(
                    get<TapkeyFacade>(),
                    get<IsTapkeyUserLoggedInUseCase>(),
                    get<GetTapkeyAccessToken>()
                )
            }
            // Koin resolves each get() only when the factory runs, so this can reference
            // GetLoggedInTapkeyUserUseCase even though it is declared further down.
            factory<IsTapkeyUserLoggedInUseCase> {
                IsTapkeyUserLoggedInUseCaseImpl(
                    get<GetLoggedInTapkeyUserUseCase>()
                )
            }
            factory<PollTapkeyTrustServiceUseCase> { PollTapkeyTrustServiceUseCaseImpl(get<TapkeyFacade>()) }

            factory<LogoutTapkeyUseCase> {
                LogoutTapkeyUseCaseImpl(
                    get<TapkeyFacade>(),
                    get<GetLoggedInTapkeyUserUseCase>()
                )
            }

            factory<OpenTapkeyUseCase> {
                OpenTapkeyUseCaseImpl(
                    get<TapkeyFacade>()
                )
            }

            // The untyped get() calls take their types from the named constructor parameters, so
            // they resolve the OpenTapkeyUseCase and TapkeyFacade factories declared in this
            // module.
            factory<TapKeyOpeningProvider> {
                TapKeyOpeningProviderImpl(
                    openTapkeyUseCase = get(),
                    tapkeyFacade = get()
                )
            }

            factory<GetLoggedInTapkeyUserUseCase> { GetLoggedInTapkeyUserUseCaseImpl(get<TapkeyFacade>()) }

            // A factory, so every use case receives a new TapkeyFacadeImpl, each built from one
            // fresh TapkeyServiceFactory lookup. Only the advertising format argument is shared, because it is a single.
            factory<TapkeyFacade> {
                // The SDK factory is looked up once per facade, and the same instance supplies
                // four of the five constructor arguments.
                val tapkeyServiceFactory: TapkeyServiceFactory = get()
                TapkeyFacadeImpl(
                    tapkeyServiceFactory.getBleLockCommunicator(),
                    tapkeyServiceFactory.getUserManager(),
                    tapkeyServiceFactory.getCommandExecutionFacade(),
                    get<TapkeyBleAdvertisingFormat>(),
                    tapkeyServiceFactory.getNotificationManager()
                )
            }

            // As a single, the builder runs on first use and every facade then shares that format.
            // The V1 entry is keyed to the Tapkey BLE service UUID as a string, while V2 needs no
            // argument.
            single<TapkeyBleAdvertisingFormat> {
                TapkeyBleAdvertisingFormatBuilder()
                    .addV1Format(BleServiceId.Tapkey.uuid.toString())
                    .addV2Format()
                    .build()
            }

            // As a single, one handler instance keeps the WorkManager it was given, and every
            // request for TokenRefreshHandler returns it.
            single<TokenRefreshHandler> {
                TapkeyAccessTokenRefreshHandlerImpl(get<WorkManager>())
            }
        }
    }
}
