/*
 * Creates an AlarmViewModel when Koin asks for one. It takes a scroll target id from the caller
 * and resolves the other four constructor arguments from the scope by their types.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AlarmViewModelFactory :
    (Scope, DefinitionParameters) -> AlarmViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): AlarmViewModel {
        // The first definition parameter must be a String, so callers have to pass the id when
        // they request this view model.
        val scrollToItemId = params.component1<String>()
        return AlarmViewModel(
            scrollToItemId,
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
