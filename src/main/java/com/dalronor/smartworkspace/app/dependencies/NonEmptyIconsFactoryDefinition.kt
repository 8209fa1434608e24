package com.dalronor.smartworkspace.app.dependencies

import functions.DefinitionFunction
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object NonEmptyIconsFactoryDefinition : Lambda<NonEmptyIconsData.Factory>(2), DefinitionFunction<InstanceScope, ParametersHolder, NonEmptyIconsData.Factory> {

    /**
     * Reads no caller parameters. Each call builds a new Factory. The alarm data source supplies
     * only its liveData, so the Factory never holds the source itself.
     */
    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): NonEmptyIconsData.Factory =
        NonEmptyIconsData.Factory(
            scope.get(UnitController::class, null, null),
            scope.get(BookingManager::class, null, null),
            scope.get(UserManager::class, null, null),
            scope.get(BuildConfiguration::class, null, null),
            scope.get<AlarmDataSource>(AlarmDataSource::class, null, null).liveData
        )
}
