/*
 * Lets implementers resolve dependencies from the shared Kointainer instance, with a no-op change
 * callback.
 */
package com.dalronor.util.koin

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface DalronorKoinComponent : KoinComponent, Kointainer.Listener {

    override fun getKoin(): Koin = Kointainer.koin

    override fun onKoinChanged(koin: Koin) {
    }
}
