package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.security.internal.DecryptWithAesUseCase
import com.dalronor.security.internal.DecryptWithRsaUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.authorization.internal.GetQrCodesUseCase
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdStatusUseCase
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import com.dalronor.smartspaces.domain.blueId.internal.OpenBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.PostBlueIdDeviceIdUseCase
import com.dalronor.smartspaces.domain.booking.internal.CreateBookingUseCase
import com.dalronor.smartspaces.domain.booking.internal.GetBookingsUseCase
import com.dalronor.smartspaces.domain.booking.internal.RemoveBookingUseCase
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.smartspaces.domain.internal.Decryptor
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetBookableParametersUseCase
import com.dalronor.smartspaces.domain.schedule.internal.GetScheduleUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetBookableUnitsUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import org.koin.core.module.Module

object DomainKoinModule {

    /**
     * The body is one flat list of definitions, longer than the length rule allows.
     */
    @Suppress("LongMethod")
    fun module(clientId: String): Module = org.koin.dsl.module {
        // single: built on first request, then shared for the life of the Koin container.
        single { GetQrCodesUseCase(get()) }

        single { GetBookingsUseCase(get()) }

        single { RemoveBookingUseCase(get()) }

        single { GetBookableUnitsUseCase(get()) }

        single { GetScheduleUseCase(get()) }

        single { GetBookableParametersUseCase(get()) }

        single { CreateBookingUseCase(get()) }

        single { GetRootUnitsUseCase(get()) }

        // factory: a new instance on every resolution. State meant to outlive one caller has to
        // live in a single, not here.
        factory { FindFirstBleScanUseCase(get()) }

        factory { StopBleScanningUseCase(get()) }

        factory { StartBleScanningUseCase(get()) }

        factory { IsScanResultTimedOutUseCase(get()) }

        factory { GetBleScanStatusUseCase(get()) }

        factory { GetBleCalibrationUseCase(get()) }

        factory { GetBleScansUseCase(get()) }

        // These four are singles, so every BLE use case that resolves them shares one instance of
        // each.
        single { BleScannerConfiguration(get()) }

        single { BleCalibration(get()) }

        single { BleScanParser(get()) }

        single { BleScanRepository(get()) }

        // Binds one empty list to the type List<Any>, so any get() that resolves List<Any>
        // anywhere in the container receives this same instance.
        single<List<Any>> { listOf() }

        single { GetAllAccessPointsUseCase(get()) }

        single { OpenAccessPointUseCase(get()) }

        // The RSA use case is shared, but each AES resolution below gets its own instance.
        single { DecryptWithRsaUseCase(get()) }

        factory { DecryptWithAesUseCase(get()) }

        // Only GetBlueIdSecureIdsUseCase is a single among the BlueId use cases. The others are
        // rebuilt per resolution.
        factory { InitializeBlueIdUseCase(get()) }

        factory { IsBlueIdInitializedUseCase(get()) }

        single { GetBlueIdSecureIdsUseCase(get()) }

        factory { OpenBlueIdUseCase(get()) }

        factory { GetBlueIdStatusUseCase(get()) }

        factory { DestroyBlueIdUseCase(get()) }

        // Login, password and logout use cases are factories, so callers never share an instance.
        factory { OAuthLoginUseCase(get()) }

        factory { ExternalTokenLoginUseCase(get()) }

        factory { UsernamePasswordLoginUseCase(get()) }

        factory { ChangePasswordUseCase(get()) }

        // the only definition that captures the client id
        factory { RegisterMobileDeviceUseCase(get(), clientId) }

        factory { PostBlueIdDeviceIdUseCase(get()) }

        factory { GetUserDeviceIdUseCase(get()) }

        factory { LogoutUserUseCase(get()) }

        factory { GetTapkeyAccessToken(get()) }

        factory { Decryptor(get()) }

        factory { LogoutIfAuthTokenIsExpiredUseCase(get()) }
    }
}
