package com.dalronor.smartworkspace.app.dependencies

import android.os.Handler
import androidx.lifecycle.LifecycleOwner
import functions.DefinitionFunction
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import kotlin.jvm.internal.Lambda
import params.ParametersHolder
import scopes.InstanceScope

internal object LifecycleHandlerDefinition : Lambda<Handler>(2), DefinitionFunction<InstanceScope, ParametersHolder, Handler> {

    /**
     * Resolution needs a LifecycleOwner as the first parameter. The Handler comes from the scoped
     * LifecycleHandlerFactory, not from a constructor.
     */
    override fun invoke(scope: InstanceScope, parameters: ParametersHolder): Handler {
        val owner = parameters.elementAt<LifecycleOwner>(0, LifecycleOwner::class)
        return scope.get<LifecycleHandlerFactory>(LifecycleHandlerFactory::class, null, null).create(owner)
    }
}
