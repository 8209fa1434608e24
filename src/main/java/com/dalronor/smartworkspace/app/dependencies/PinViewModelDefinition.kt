/*
 * Creates a PinViewModel whose mode is supplied per request as the first definition parameter,
 * while PinInput, Application, UserManager and LockedState come from the scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.utils.LockedState
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PinViewModelDefinition : (Scope, DefinitionParameters) -> PinViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): PinViewModel {
        // The caller must pass a PinViewModel.Modes at index 0; it is forwarded as the last
        // constructor argument.
        val mode = parameters.elementAt<PinViewModel.Modes>(0, PinViewModel.Modes::class)
        return PinViewModel(
            scope.get(PinInput::class, null, null),
            scope.get(Application::class, null, null),
            scope.get(UserManager::class, null, null),
            scope.get(LockedState::class, null, null),
            mode
        )
    }
}
