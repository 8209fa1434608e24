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
import org.koin.core.module.Module
import org.koin.dsl.module

object TapkeyKoinModule {

    /**
     * Koin merges these modules when loaded, so every dependency below that is not declared here,
     * such as f7.e_2 and q3.x_2, must come from another loaded module or resolution fails at
     * get().
     */
    fun allModules(application: Application): List<Module> {
        return module() + NonMockableTapkeyDependencies.module(application)
    }

    @Suppress("LongMethod")
    private fun module(): Module {
        // Definitions resolve lazily on first get(), so their order here does not matter, and a
        // dependency may be declared after its users.
        return module {
            factory<UpdateTapkeyAccessTokenUseCase> {
                UpdateTapkeyAccessTokenUseCaseImpl(
                    get<TapkeyFacade>(),
                    get<GetLoggedInTapkeyUserUseCase>(),
                    get<GetTapkeyAccessToken>()
                )
            }
            factory<LoginTapkeyUseCase> {
                LoginTapkeyUseCaseImpl(
                    get<TapkeyFacade>(),
                    get<IsTapkeyUserLoggedInUseCase>(),
                    get<GetTapkeyAccessToken>()
                )
            }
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

            factory<TapKeyOpeningProvider> {
                TapKeyOpeningProviderImpl(
                    openTapkeyUseCase = get(),
                    facade = get()
                )
            }

            factory<GetLoggedInTapkeyUserUseCase> { GetLoggedInTapkeyUserUseCaseImpl(get<TapkeyFacade>()) }

            // A factory, so every use case receives a new TapkeyFacadeImpl, each built from one
            // fresh f7.e_2 lookup. Only the h7.f_2 argument is shared, because it is a single.
            factory<TapkeyFacade> {
                val tapkeyServiceFactory: f7.e_2 = get()
                TapkeyFacadeImpl(
                    tapkeyServiceFactory.d(),
                    tapkeyServiceFactory.getUserManager(),
                    tapkeyServiceFactory.c(),
                    get<h7.f_2>(),
                    tapkeyServiceFactory.b()
                )
            }

            // Built once per Koin container from the Tapkey BLE service UUID string, then reused
            // by every facade.
            single<h7.f_2> {
                h7.e_2()
                    .a(BleServiceId.Tapkey.uuid.toString())
                    .c()
                    .a()
            }

            // A single, so all callers share one refresh handler for the life of the container.
            single<g7.a_2> {
                TapkeyAccessTokenRefreshHandlerImpl(get<q3.x_2>())
            }
        }
    }
}
