/*
 * Creates a PermissionHelper for the Activity passed as the first definition parameter. A request
 * made without an Activity parameter fails when component1 is read.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Activity
import com.dalronor.core.permission.PermissionHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PermissionHelperFactory :
    (Scope, DefinitionParameters) -> PermissionHelper {

    override fun invoke(scope: Scope, params: DefinitionParameters): PermissionHelper =
        PermissionHelper(params.component1<Activity>())
}
