package com.dalronor.smartspaces.sdk.internal.ble.gatt.koin

import org.koin.core.module.Module
import org.koin.dsl.module

/** GATT's definitions; the GattManager itself is a single of the SDK's module. */
internal object GattKoinModule {
    fun module(): Module = module { }
}
