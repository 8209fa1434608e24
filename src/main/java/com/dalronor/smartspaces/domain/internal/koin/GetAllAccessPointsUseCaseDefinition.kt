/*
 * Builds the access point listing use case from three scope lookups: an AccessPointRepository, the
 * BleScanRepository (which in turn needs a data source, parser and calibration), and one more
 * dependency.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.GetAllAccessPointsUseCaseImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import org.koin.core.scope.Scope

/**
 * The third get has no type argument, so Koin infers the type from the matching
 * GetAllAccessPointsUseCaseImpl constructor parameter; changing that parameter's type changes what
 * is looked up.
 */
internal object GetAllAccessPointsUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> GetAllAccessPointsUseCase {

    /**
     * Provides a [GetAllAccessPointsUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): GetAllAccessPointsUseCase =
        GetAllAccessPointsUseCaseImpl(scope.get<AccessPointRepository>(), scope.get<BleScanRepository>(), scope.get())
}
