/*
 * Tears down the SDK without blocking the caller: executeAsync launches destroy in a background
 * scope, either injected or built by default, and returns at once.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class DestroyBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val coroutineScope: CoroutineScope =
        CoroutineScope(
            BackgroundDispatcher.getBackground(Dispatchers).plus(
                SupervisorJob()
            )
        )
) : DestroyBlueIdUseCase {

    override fun executeAsync() {
        // The default scope's SupervisorJob stops a failed destroy from cancelling the scope, so
        // later calls can still launch.
        coroutineScope.launch {
            blueIDSdkDataSource.destroy()
        }
    }
}
