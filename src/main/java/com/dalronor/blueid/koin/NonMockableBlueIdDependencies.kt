package com.dalronor.blueid.koin

import net.solmedex.sdk.api.BlueIDMobileDevice
import net.solmedex.sdk.api.SdkForAndroid
import org.koin.core.module.Module
import org.koin.dsl.module

// Classes which can't be mocked are kept separate
object NonMockableBlueIdDependencies {
    fun module(): Module = module {
        single<BlueIDMobileDevice> {
            // Single, so one SDK device instance exists per Koin container.
            SdkForAndroid.getInstance(
                get()
            )
        }
    }
}
