/*
 * Returns, on every call, the same BuildConfiguration instance that was given to the constructor.
 * An object created outside Koin can then be served through a definition without being rebuilt.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class BuildConfigurationFactory(
    private val buildConfiguration: BuildConfiguration
) :
    (Scope, DefinitionParameters) -> BuildConfiguration {

    override fun invoke(scope: Scope, params: DefinitionParameters): BuildConfiguration =
        buildConfiguration
}
