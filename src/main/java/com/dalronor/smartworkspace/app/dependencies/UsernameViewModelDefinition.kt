/*
 * Creates UsernameViewModel from UserManager, ConnectivityProvider and
 * RegisterFirebaseDeviceTokenUseCase resolved from the scope, ignoring the definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UsernameViewModelDefinition : (Scope, DefinitionParameters) -> UsernameViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): UsernameViewModel {
        // Takes the same three dependency types, in the same order, as the
        // ExternalIdentifierLoginViewModel definition.
        return UsernameViewModel(
            scope.get(UserManager::class, null, null),
            scope.get(ConnectivityProvider::class, null, null),
            scope.get(RegisterFirebaseDeviceTokenUseCase::class, null, null)
        )
    }
}
