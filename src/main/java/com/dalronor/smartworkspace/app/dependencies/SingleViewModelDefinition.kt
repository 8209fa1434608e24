/*
 * Builds the SingleViewModel from nine scope-resolved collaborators plus a NavGraphProvider that
 * the caller supplies per request. Callers must pass two definition parameters in order: a
 * FragmentActivity at index 0 and the NavGraphProvider at index 1. One of the scope lookups is
 * NonEmptyIconsData.Factory, which NonEmptyIconsFactoryDefinition provides.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.fragment.app.FragmentActivity
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.NavBarState
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.NavGraphProvider
import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import com.dalronor.smartworkspace.app.utils.LockedState
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SingleViewModelDefinition : (Scope, DefinitionParameters) -> SingleViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): SingleViewModel {
        // The activity parameter is read but not passed on
        parameters.elementAt<FragmentActivity>(0, FragmentActivity::class)
        // The provider is read by position, so the activity slot at index 0 must still be filled
        // for the provider to sit at index 1.
        val provider = parameters.elementAt<NavGraphProvider>(1, NavGraphProvider::class)
        // The caller's NavGraphProvider goes last. NavBarState is resolved from the scope, where
        // NavBarStateDefinition fills it with a NavBarStateImpl.
        return SingleViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(TapController::class, null, null),
            scope.get(LockedState::class, null, null),
            scope.get(PinInput::class, null, null),
            scope.get(BuildConfiguration::class, null, null),
            scope.get(NonEmptyIconsData.Factory::class, null, null),
            scope.get(BluetoothEnabledLiveData::class, null, null),
            scope.get(LocationEnabledLiveData::class, null, null),
            scope.get(NavBarState::class, null, null),
            provider
        )
    }
}
