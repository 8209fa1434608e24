/*
 * Binds the BlueID SDK pieces in Koin: the device from NonMockableBlueIdDependencies feeds a
 * wrapper, which feeds the opening and the data source. Callers load the allModules list together
 * so get can resolve the device.
 */
package com.dalronor.blueid.koin

import com.dalronor.blueid.BlueIdOpening
import com.dalronor.blueid.BlueIdSDKWrapper
import com.dalronor.blueid.BlueIdSDKWrapperImpl
import com.dalronor.blueid.BlueIdSdkDataSourceImpl
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import net.solmedex.sdk.api.BlueIDMobileDevice
import org.koin.core.module.Module
import org.koin.dsl.module

internal object BlueIdKoinModule {
    private fun module(): Module = module {

        factory<BlueIdSDKWrapper> {
            BlueIdSDKWrapperImpl(
                get<BlueIDMobileDevice>()
            )
        }

        // As a single, one BlueIdOpening is shared, while each factory resolve builds a new
        // wrapper and a new data source.
        single {
            BlueIdOpening(
                get<BlueIdSDKWrapper>()
            )
        }

        factory<BlueIDSdkDataSource> {
            BlueIdSdkDataSourceImpl(
                get<BlueIdSDKWrapper>(),
                get<BlueIdOpening>()
            )
        }

    }

    fun allModules(): List<Module> = module() + NonMockableBlueIdDependencies.module()
}
