package com.dalronor.smartworkspace.app.dependencies

import functions.DefinitionFunction
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSourceProvider
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

/**
 * The build configuration is passed in when this definition is created, not resolved from the
 * scope.
 */
internal class AlarmDataSourceDefinition(
    private val buildConfiguration: BuildConfiguration
) : Lambda<AlarmDataSource>(2), DefinitionFunction<InstanceScope, ParametersHolder, AlarmDataSource> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): AlarmDataSource {
        // The provider is used only to reach alarmDataSource and is not kept.
        return AlarmDataSourceProvider(
            buildConfiguration,
            scope.get(UserManager::class, null, null),
            scope.get(GraphQl::class, null, null)
        ).alarmDataSource
    }
}
