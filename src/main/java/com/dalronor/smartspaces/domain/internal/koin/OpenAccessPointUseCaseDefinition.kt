/*
 * Provides the open-access-point use case with one dependency found by type inference. The untyped
 * get takes its type from the OpenAccessPointUseCaseImpl constructor, so that parameter's declared
 * type decides what Koin looks up.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCase
import com.dalronor.smartspaces.domain.accesspoint.internal.OpenAccessPointUseCaseImpl
import org.koin.core.scope.Scope

internal object OpenAccessPointUseCaseDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> OpenAccessPointUseCase {

    /**
     * Provides a [OpenAccessPointUseCase] resolved from the [scope].
     */
    override fun invoke(scope: Scope, parameters: org.koin.core.parameter.DefinitionParameters): OpenAccessPointUseCase =
        OpenAccessPointUseCaseImpl(scope.get())
}
