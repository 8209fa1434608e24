/*
 * Builds NonEmptyIconsData.Factory from the scope's UnitController, BookingManager, UserManager
 * and BuildConfiguration. It also passes the liveData of the resolved AlarmDataSource, the same
 * property that AlarmObserverDefinition reads.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NonEmptyIconsFactoryDefinition : (Scope, DefinitionParameters) -> NonEmptyIconsData.Factory {

    /**
     * Expression-bodied and parameter-free; SingleViewModelDefinition later resolves this factory
     * by its class.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NonEmptyIconsData.Factory =
        NonEmptyIconsData.Factory(
            scope.get(UnitController::class, null, null),
            scope.get(BookingManager::class, null, null),
            scope.get(UserManager::class, null, null),
            scope.get(BuildConfiguration::class, null, null),
            scope.get<AlarmDataSource>(AlarmDataSource::class, null, null).liveData
        )
}
