package com.dalronor.core

/**
 * Handed to the door and locker view models to report Bluetooth problems. No member is used yet.
 */
interface BluetoothError
