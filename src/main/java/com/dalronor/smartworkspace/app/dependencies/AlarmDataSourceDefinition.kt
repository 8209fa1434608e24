/*
 * Builds the AlarmDataSource for the container. It creates an AlarmDataSourceProvider from the
 * injected build configuration plus the UserManager and GraphQl resolved from the scope, then
 * hands back only its alarmDataSource property.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSourceProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class AlarmDataSourceDefinition(
    private val buildConfiguration: BuildConfiguration
) : (Scope, DefinitionParameters) -> AlarmDataSource {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): AlarmDataSource {
        // Each invocation constructs a new provider, and the definition parameters are ignored, so
        // the result depends only on the scope and the configuration given at construction.
        return AlarmDataSourceProvider(
            buildConfiguration,
            scope.get(UserManager::class, null, null),
            scope.get(GraphQl::class, null, null)
        ).alarmDataSource
    }
}
