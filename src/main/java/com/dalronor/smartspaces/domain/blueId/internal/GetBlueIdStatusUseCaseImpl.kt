/*
 * Returns the data source's status StateFlow as it is, adding no state of its own.
 */
package com.dalronor.smartspaces.domain.blueId.internal

internal class GetBlueIdStatusUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource
) : GetBlueIdStatusUseCase {

    override fun execute() = blueIDSdkDataSource.status()
}
