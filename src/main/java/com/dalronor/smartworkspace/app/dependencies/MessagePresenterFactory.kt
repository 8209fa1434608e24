/*
 * Serves the MessagePresenter interface as a ToastMessagePresenter. The factory needs no
 * dependencies or parameters, and each call constructs a new presenter.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.message.ToastMessagePresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MessagePresenterFactory :
    (Scope, DefinitionParameters) -> MessagePresenter {

    override fun invoke(scope: Scope, params: DefinitionParameters): MessagePresenter {
        return ToastMessagePresenter()
    }
}
