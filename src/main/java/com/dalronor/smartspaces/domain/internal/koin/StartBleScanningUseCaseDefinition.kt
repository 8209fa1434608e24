/*
 * Provides the start-scanning use case with a scanner data source and a scanner configuration,
 * both from the scope. The configuration is whatever Koin holds for BleScannerConfiguration, such
 * as the default that BleScannerConfigurationDefinition returns.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCaseImpl
import org.koin.core.scope.Scope

internal object StartBleScanningUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> StartBleScanningUseCase {

    /**
     * Provides a [StartBleScanningUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): StartBleScanningUseCase =
        StartBleScanningUseCaseImpl(scope.get<BleScannerDataSource>(), scope.get<BleScannerConfiguration>())
}
