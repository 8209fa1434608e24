/*
 * Asks the SDK data source whether the BlueID SDK is initialized.
 */
package com.dalronor.smartspaces.domain.blueId.internal

class IsBlueIdInitializedUseCase(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
) {
    suspend fun execute() = blueIDSdkDataSource.isInitialized()
}
