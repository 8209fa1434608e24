/*
 * Creates a ChangePasswordViewModel from two dependencies resolved from the scope by the
 * constructor's parameter types. Nothing is read from the caller's definition parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.password.ChangePasswordViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChangePasswordViewModelFactory :
    (Scope, DefinitionParameters) -> ChangePasswordViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): ChangePasswordViewModel =
        ChangePasswordViewModel(scope.get(), scope.get())
}
