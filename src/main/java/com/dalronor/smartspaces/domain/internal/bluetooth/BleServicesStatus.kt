package com.dalronor.smartspaces.domain.internal.bluetooth

/** Whether everything a BLE scan needs (Bluetooth, location permission and service) is on. */
sealed class BleServicesStatus {
    object Ready : BleServicesStatus()
    object Disabled : BleServicesStatus()
}
