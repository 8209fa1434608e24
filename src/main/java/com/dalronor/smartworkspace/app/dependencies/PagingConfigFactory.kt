/*
 * Builds the PagedList.Config that Koin injects wherever paging settings are requested.
 */
package com.dalronor.smartworkspace.app.dependencies

import androidx.paging.PagedList
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PagingConfigFactory :
    (Scope, DefinitionParameters) -> PagedList.Config {

    override fun invoke(scope: Scope, params: DefinitionParameters): PagedList.Config {
        return PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(100)
            .build()
    }
}
