package com.dalronor.smartspaces.domain.internal.koin

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.FindFirstBleScanUseCaseImpl
import od.a_2
import org.koin.core.scope.Scope

/**
 * Resolves the BLE scan repository from the scope; resolution throws if no definition for it is
 * visible there.
 */
internal object FindFirstBleScanUseCaseDefinition : (Scope, a_2) -> FindFirstBleScanUseCase {
    override fun invoke(
        scope: Scope,
        parametersHolder: a_2
    ): FindFirstBleScanUseCase =
        FindFirstBleScanUseCaseImpl(scope.get<BleScanRepository>())
}
