/*
 * Creates ExternalOAuthLoginViewModel from the scope's UserManager, Android Resources and
 * RegisterFirebaseDeviceTokenUseCase, ignoring the definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExternalOAuthLoginViewModelDefinition : (Scope, DefinitionParameters) -> ExternalOAuthLoginViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ExternalOAuthLoginViewModel {
        // Unlike the identifier and username login view models, this one receives Resources in
        // place of a ConnectivityProvider.
        return ExternalOAuthLoginViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(Resources::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
