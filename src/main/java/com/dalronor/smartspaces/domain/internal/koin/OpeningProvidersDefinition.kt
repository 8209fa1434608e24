/*
 * Assembles the list of opening providers, which holds just the TapKey provider resolved from the
 * scope. To add a provider, add another scope.get entry to the listOf call; the list keeps the
 * order written.
 */
package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.OpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import org.koin.core.scope.Scope

/**
 * The out projections let providers typed on different BleScan and NearbyExploration subtypes
 * share one read-only list.
 */
internal object OpeningProvidersDefinition : (Scope, org.koin.core.parameter.DefinitionParameters) -> List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> {

    /**
     * Provides the list of [OpeningProvider]s resolved from the [scope].
     */
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.DefinitionParameters
    ): List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>> =
        listOf(
            scope.get<TapKeyOpeningProvider>()
        )
}
