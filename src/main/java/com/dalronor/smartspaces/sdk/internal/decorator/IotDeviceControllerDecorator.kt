/*
 * Forwards device listing and state changes to the IotDeviceController currently held. Each call
 * looks it up afresh, so a swap(koin) affects only later calls.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.PropertyFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import org.koin.core.Koin

internal class IotDeviceControllerDecorator(first: IotDeviceController) : AbstractDecorator<IotDeviceController>(first), IotDeviceController {

  override fun swap(koin: Koin) = swap(koin.get<IotDeviceController>())

  /**
   * What this returns comes from the controller held at call time. The decorator does not move it
   * to a controller swapped in later.
   */
  override fun getIotDevices(
    sorting: Sorting,
    iotDeviceFilter: IotDeviceFilter?,
    propertyFilter: PropertyFilter?,
    updateIntervalMillis: Long
  ) = instance().getIotDevices(sorting, iotDeviceFilter, propertyFilter, updateIntervalMillis)

  override suspend fun execute(stateChangeRequest: StateChangeRequest): Result<Unit> =
    instance().execute(stateChangeRequest)
}
