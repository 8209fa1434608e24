/*
 * Builds the Koin module for the domain layer from definitions declared elsewhere. The caller's
 * client id flows from DomainKoinModule.module into domainModuleDeclaration, whose lambda
 * registers every definition. Entries registered with single yield one shared instance per Koin
 * container; entries registered with factory yield a new instance on each lookup.
 */
package com.dalronor.smartspaces.domain.internal.koin

import org.koin.core.module.Module
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module

/**
 * Entry point that the rest of the code calls to obtain the domain module; it holds no state of
 * its own.
 */
internal object DomainKoinModule {
    /**
     * Every call builds a new Module, so calling it twice with different client ids gives two
     * independent modules. Koin runs the declaration lambda during this call, but each instance is
     * created only when it is first requested.
     */
    fun module(clientId: String): Module = module(moduleDeclaration = domainModuleDeclaration(clientId))
}

/**
 * Returns a lambda rather than a Module, so the registrations stay unapplied until module() runs
 * it. Moving an entry between single and factory changes whether callers share one instance or
 * each get a fresh one.
 */
@Suppress("LongMethod")
internal fun domainModuleDeclaration(clientId: String): ModuleDeclaration = {
    single(definition = GetQrCodesUseCaseDefinition)

    single(definition = GetBookingsUseCaseDefinition)

    single(definition = RemoveBookingUseCaseSingle)

    single(definition = GetBookableUnitsUseCaseDefinition)

    single(definition = GetScheduleUseCaseDefinition)

    single(definition = GetBookableParametersUseCaseDefinition)

    single(definition = CreateBookingUseCaseDefinition)

    single(definition = GetRootUnitsUseCaseDefinition)

    factory(definition = FindFirstBleScanUseCaseDefinition)

    factory(definition = StopBleScanningUseCaseDefinition)

    factory(definition = StartBleScanningUseCaseDefinition)

    factory(definition = IsScanResultTimedOutUseCaseDefinition)

    factory(definition = GetBleScanStatusUseCaseDefinition)

    factory(definition = GetBleCalibrationUseCaseDefinition)

    factory(definition = GetBleScansUseCaseDefinition)

    single(definition = BleScannerConfigurationDefinition)

    single(definition = BleCalibrationDefinition)

    single(definition = BleScanParserDefinition)

    single(definition = BleScanRepositoryDefinition)

    // The opening providers, one list shared by listing and opening access points.
    single(definition = OpeningProvidersDefinition)

    single(definition = GetAllAccessPointsUseCaseDefinition)

    single(definition = OpenAccessPointUseCaseDefinition)

    single(definition = DecryptWithRsaUseCaseDefinition)

    factory(definition = DecryptWithAesUseCaseDefinition)

    factory(definition = InitializeBlueIdUseCaseFactory)

    factory(definition = IsBlueIdInitializedUseCaseFactory)

    single(definition = GetBlueIdSecureIdsUseCaseSingle)

    factory(definition = OpenBlueIdUseCaseFactory)

    factory(definition = GetBlueIdStatusUseCaseFactory)

    factory(definition = DestroyBlueIdUseCaseFactory)

    factory(definition = OAuthLoginUseCaseFactory)

    factory(definition = ExternalTokenLoginUseCaseFactory)

    factory(definition = UsernamePasswordLoginUseCaseFactory)

    factory(definition = ChangePasswordUseCaseFactory)

    // the only definition that captures the client id
    factory(definition = RegisterMobileDeviceUseCaseFactory(clientId))

    factory(definition = PostBlueIdDeviceIdUseCaseFactory)

    factory(definition = GetUserDeviceIdUseCaseFactory)

    factory(definition = LogoutUserUseCaseFactory)

    factory(definition = GetTapkeyAccessTokenFactory)

    factory(definition = DecryptorDefinition)

    factory(definition = LogoutIfAuthTokenIsExpiredUseCaseDefinition)
}
