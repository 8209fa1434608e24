/*
 * Answers with BleScannerConfiguration.default() without using the scope or the parameters. This
 * configuration therefore has no dependencies of its own, and any change to scan settings belongs
 * in that default.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import org.koin.core.scope.Scope

internal object BleScannerConfigurationDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> BleScannerConfiguration {

    /**
     * Provides the default [BleScannerConfiguration].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): BleScannerConfiguration =
        BleScannerConfiguration.default()
}
