/*
 * Builds the BLE scan repository from a scanner data source and a scan parser, both resolved from
 * the scope. The parser itself needs a calibration, so all three types must be resolvable from the
 * same scope.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanParser
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepositoryImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import org.koin.core.scope.Scope

/**
 * Both lookups run on every invoke; whether they return shared instances depends on how those
 * types are registered.
 */
internal object BleScanRepositoryDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> BleScanRepository {

    /**
     * Provides a [BleScanRepository] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): BleScanRepository =
        BleScanRepositoryImpl(scope.get<BleScannerDataSource>(), scope.get<BleScanParser>())
}
