package com.dalronor.smartworkspace.app.dependencies

import functions.DefinitionFunction
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object ExternalIdentifierLoginViewModelDefinition : Lambda<ExternalIdentifierLoginViewModel>(2),
    DefinitionFunction<InstanceScope, ParametersHolder, ExternalIdentifierLoginViewModel> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): ExternalIdentifierLoginViewModel {
        // Same three dependencies, in the same order, as UsernameViewModelDefinition. No caller
        // parameters are read.
        return ExternalIdentifierLoginViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(ConnectivityProvider::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
