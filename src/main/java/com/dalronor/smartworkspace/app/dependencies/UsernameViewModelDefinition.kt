package com.dalronor.smartworkspace.app.dependencies

import functions.DefinitionFunction
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object UsernameViewModelDefinition : Lambda<UsernameViewModel>(2), DefinitionFunction<InstanceScope, ParametersHolder, UsernameViewModel> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): UsernameViewModel {
        // Reads no caller parameters. All three dependencies come from the scope in the
        // constructor's order.
        return UsernameViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(ConnectivityProvider::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
