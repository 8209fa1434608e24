/*
 * Builds the app's Koin dependency graph from a main module and a Firebase module, which modules()
 * returns together. System services, PinInput, LockedState, LoginTracker, LifecycleHandlerFactory
 * and the package manager are singletons, while SDK controllers and the interface-bound classes
 * are factories. Most bindings can only resolve if Application and SmartSpacesSdk are declared in
 * another loaded module, because nothing here creates them.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.ProcessLifecycleOwner
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSource
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSourceImpl
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCaseImpl
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.smartworkspace.app.utils.LoginTracker
import org.koin.dsl.module

object AppKoinModule {

    private fun mainModule(buildConfiguration: BuildConfiguration) = module {
        // Created once, on first request, then shared by every injector.
        single { get<Application>().getSystemService(Context.LOCATION_SERVICE) as LocationManager }

        single { get<Application>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

        // A factory reads the SDK property again on each injection instead of caching the first
        // result.
        factory { get<SmartSpacesSdk>().userManager }
        factory { get<SmartSpacesSdk>().graphQl }

        factory { get<SmartSpacesSdk>().unitController }

        factory { get<SmartSpacesSdk>().authenticationController }

        factory { get<SmartSpacesSdk>().tapController }

        factory { get<SmartSpacesSdk>().bookingManager }

        factory { get<SmartSpacesSdk>().accessPointController  }

        factory { get<SmartSpacesSdk>().iotDevicesController  }

        factory { get<SmartSpacesSdk>().pushNotificationController  }

        // Callers must ask for the interface type, since the implementation class itself is not
        // registered.
        factory<AuthorizationPinDataSource> { AuthorizationPinDataSourceImpl(get()) }

        // Koin resolves each get() by the constructor's parameter type.
        single { PinInput(get(), get(), get(), get()) }

        single {
            // The process-wide owner follows the whole app's foreground and background state, not
            // one activity's.
            LockedState(lifecycleOwner = ProcessLifecycleOwner.get())
        }

        single {
            LoginTracker(get(), ProcessLifecycleOwner.get(), get())
        }

        single {
            LifecycleHandlerFactory()
        }

        single { get<Application>().packageManager }
    }

    private fun firebaseModule() = module {
        factory<RegisterFirebaseDeviceTokenUseCase> { RegisterFirebaseDeviceTokenUseCaseImpl(get(), get()) }
    }

    fun modules(buildConfiguration: BuildConfiguration) = listOf(mainModule(buildConfiguration), firebaseModule())
}
