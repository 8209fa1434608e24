package com.dalronor.smartspaces.domain.internal.bluetooth

import java.util.UUID

/** The BLE services the app scans for, by the service UUID their devices advertise. */
enum class BleServiceId(val uuid: UUID) {
    Tapkey(UUID.fromString("6e65742e-7470-6b79-2ea0-000006060101")),
    BlueId(UUID.fromString("00005301-0000-1000-8000-00805f9b34fb"))
}
