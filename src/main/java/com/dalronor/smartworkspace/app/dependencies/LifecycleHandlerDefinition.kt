/*
 * Creates a Handler tied to a LifecycleOwner that the caller supplies as the first definition
 * parameter, delegating construction to the scope's LifecycleHandlerFactory.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LifecycleHandlerDefinition : (Scope, DefinitionParameters) -> Handler {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): Handler {
        // The caller must supply the owner as parameter 0 when resolving a Handler; nothing here
        // provides a default.
        val owner = parameters.elementAt<LifecycleOwner>(0, LifecycleOwner::class)
        return scope.get<LifecycleHandlerFactory>(LifecycleHandlerFactory::class, null, null).create(owner)
    }
}
