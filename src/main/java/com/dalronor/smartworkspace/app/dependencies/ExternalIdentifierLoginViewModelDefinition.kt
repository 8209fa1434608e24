/*
 * Koin definition for ExternalIdentifierLoginViewModel. On each invocation it resolves
 * UserManager, ConnectivityProvider and RegisterFirebaseDeviceTokenUseCase from the scope and
 * passes them to the constructor in that order; the definition parameters are not used.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ExternalIdentifierLoginViewModelDefinition : (Scope, DefinitionParameters) -> ExternalIdentifierLoginViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ExternalIdentifierLoginViewModel {
        // Each dependency is looked up by class alone, with no qualifier, so exactly one binding
        // per type must be reachable from this scope.
        return ExternalIdentifierLoginViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(ConnectivityProvider::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
