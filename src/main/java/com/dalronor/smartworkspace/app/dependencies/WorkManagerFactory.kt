/*
 * Provides WorkManager by calling WorkManager.getInstance with the Context resolved from the
 * scope. The library returns its process-wide instance, so repeated calls share one manager.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.content.Context
import androidx.work.WorkManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WorkManagerFactory : (Scope, DefinitionParameters) -> WorkManager {

    override fun invoke(scope: Scope, params: DefinitionParameters): WorkManager =
        WorkManager.getInstance(scope.get<Context>())
}
