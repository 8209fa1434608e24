package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import org.koin.core.scope.Scope

/**
 * Reads nothing from the scope or the parameters. The result is always
 * BleScannerConfiguration.default().
 */
internal object BleScannerConfigurationDefinition : (Scope, od.a) -> BleScannerConfiguration {

    /**
     * Provides the default [BleScannerConfiguration].
     */
    override fun invoke(scope: Scope, parameters: od.a): BleScannerConfiguration =
        BleScannerConfiguration.default()
}
