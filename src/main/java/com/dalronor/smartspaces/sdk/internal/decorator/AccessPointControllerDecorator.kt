/*
 * Forwards each AccessPointController call to the controller currently held, letting swap(koin)
 * replace it from the Koin container while callers keep one reference.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.Koin

internal class AccessPointControllerDecorator(first: AccessPointController) : AbstractDecorator<AccessPointController>(first), AccessPointController {

  override suspend fun getAccessPoint(id: String) = instance().getAccessPoint(id)

  /**
   * Read on each access, so a flow collected before a swap keeps following the old controller.
   */
  override val accessPoints: StateFlow<List<AccessPoint>>
    get() = instance().accessPoints

  override suspend fun open(accessPoint: AccessPoint) = instance().open(accessPoint)

  override fun swap(koin: Koin) = swap(koin.get<AccessPointController>())
}
