/*
 * Assembles SettingsViewModel from six scope-resolved dependencies: PinInput, BuildConfiguration,
 * UserManager, SharedPreferenceProvider, DeletePushTokenUseCase and AnimationRepository. No
 * definition parameters are read, so each instance depends only on what the scope holds.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.firebase.DeletePushTokenUseCase
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.screens.settings.SettingsViewModel
import com.dalronor.util.provider.SharedPreferenceProvider
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsViewModelDefinition : (Scope, DefinitionParameters) -> SettingsViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): SettingsViewModel {
        // DeletePushTokenUseCase comes from the core firebase package, whereas the login view
        // models take RegisterFirebaseDeviceTokenUseCase from the app package.
        return SettingsViewModel(
            scope.get(PinInput::class, null, null),
            scope.get(BuildConfiguration::class, null, null),
            scope.get(UserManager::class, null, null),
            scope.get(SharedPreferenceProvider::class, null, null),
            scope.get(DeletePushTokenUseCase::class, null, null),
            scope.get(AnimationRepository::class, null, null)
        )
    }
}
