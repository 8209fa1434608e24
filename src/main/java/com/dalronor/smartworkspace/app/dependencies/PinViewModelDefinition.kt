package com.dalronor.smartworkspace.app.dependencies

import android.app.Application
import functions.DefinitionFunction
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.utils.LockedState
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object PinViewModelDefinition : Lambda<PinViewModel>(2),
    DefinitionFunction<InstanceScope, ParametersHolder, PinViewModel> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): PinViewModel {
        // The mode must be the first caller parameter. It is never resolved from the scope.
        val modes = parameters.elementAt<PinViewModel.Modes>(0, PinViewModel.Modes::class)
        // PinInput and LockedState come from the scope, as in SingleViewModelDefinition.
        return PinViewModel(
            scope.get(PinInput::class, null, null),
            scope.get(Application::class, null, null),
            scope.get(UserManager::class, null, null),
            scope.get(LockedState::class, null, null),
            modes
        )
    }
}
