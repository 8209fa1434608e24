package com.dalronor.smartworkspace.app.dependencies

import android.content.res.Resources
import functions.DefinitionFunction
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object ExternalOAuthLoginViewModelDefinition : Lambda<ExternalOAuthLoginViewModel>(2),
    DefinitionFunction<InstanceScope, ParametersHolder, ExternalOAuthLoginViewModel> {

    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): ExternalOAuthLoginViewModel {
        // Unlike the other two login view models, this one takes Resources where they take a
        // ConnectivityProvider. UserManager and the token use case are the same.
        return ExternalOAuthLoginViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(Resources::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
