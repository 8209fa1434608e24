/*
 * Returns a new WebViewViewModel, which has a no-argument constructor. This definition therefore
 * reads neither the scope nor the caller's parameters.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.screen.webview.WebViewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebViewViewModelFactory :
    (Scope, DefinitionParameters) -> WebViewViewModel {

    override fun invoke(scope: Scope, params: DefinitionParameters): WebViewViewModel {
        return WebViewViewModel()
    }
}
