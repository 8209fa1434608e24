package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration

/** Starts and stops the hardware scan. */
interface BleScannerController {
    fun startScanning(configuration: BleScannerConfiguration)

    fun stopScanning()
}
