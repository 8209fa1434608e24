/*
 * Forwards UnitController calls to whichever controller is current, and swap replaces it with the
 * one the Koin container provides. The LiveData members go through the base class's
 * nullValueOnSwap, while getUnits returns the current controller's flow directly.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import kotlin.time.Duration
import org.koin.core.Koin

internal class UnitControllerDecorator(first: UnitController) : AbstractDecorator<UnitController>(first), UnitController {

  override val statusLiveData get() = nullValueOnSwap { it.statusLiveData }

  /**
   * A flow got earlier keeps following the old controller after a swap.
   */
  override fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type, samplePeriod: Duration?) =
    instance().getUnits(availability, sorting, type, samplePeriod)

  override fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal) =
    nullValueOnSwap { it.openLiveData(openable, cancellationSignal) }

  override fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal) =
    nullValueOnSwap { it.openAsLiveData(unitId, cancellationSignal) }

  /**
   * The replacement is taken from the given container, so that container must be able to provide a
   * UnitController.
   */
  override fun swap(koin: Koin) = swap(koin.get<UnitController>())
}
