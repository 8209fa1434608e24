/*
 * Forwards tap listener registration to the TapController currently held. On swap, each listener
 * is moved from the old controller to the new one, so registrations carry over to the replacement.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.internal.tap.TapControllerImpl
import org.koin.core.Koin

internal class TapControllerDecorator(first: TapController) : AbstractDecorator<TapController>(first), TapController {
  override fun registerTapEventListener(listener: TapEventListener) {
    instance().registerTapEventListener(listener)
  }

  override fun unregisterTapEventListener(listener: TapEventListener) {
    instance().unregisterTapEventListener(listener)
  }

  override fun swap(koin: Koin) = swap(koin.get<TapController>())

  override fun swap(other: TapController) {
    // The held controller must be a TapControllerImpl because its listeners are read here; any
    // other type makes this cast throw ClassCastException.
    val oldInstance = instance() as TapControllerImpl
    val oldListeners = oldInstance.listeners
    super.swap(other)
    oldListeners.forEach {
      other.registerTapEventListener(it)
      oldInstance.unregisterTapEventListener(it)
    }
  }
}
