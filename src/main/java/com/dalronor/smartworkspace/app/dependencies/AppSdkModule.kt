package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.dsl.module

/**
 * The SDK accessors of AppKoinModule's main module: the app container's view of the SDK's parts.
 */
object AppSdkModule {

    fun module() = module {
        // Factories re-read the property from the one SmartSpacesSdk on every injection, so
        // consumers get whatever instance the SDK holds at that moment.
        factory { get<SmartSpacesSdk>().userManager }
        factory { get<SmartSpacesSdk>().graphQl }

        factory { get<SmartSpacesSdk>().unitController }

        factory { get<SmartSpacesSdk>().authenticationController }

        factory { get<SmartSpacesSdk>().tapController }

        factory { get<SmartSpacesSdk>().bookingManager }

        factory { get<SmartSpacesSdk>().accessPointController  }

        factory { get<SmartSpacesSdk>().iotDevicesController  }

        factory { get<SmartSpacesSdk>().pushNotificationController  }
    }
}
