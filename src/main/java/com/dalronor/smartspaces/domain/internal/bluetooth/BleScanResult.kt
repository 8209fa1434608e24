package com.dalronor.smartspaces.domain.internal.bluetooth

import no.nordicsemi.android.support.v18.scanner.ScanResult

sealed class BleScanResult {
    /** The latest result of every device seen. */
    data class Success(val scanResults: List<ScanResult>) : BleScanResult()

    /** The scanner's error code; -1 when the services a scan needs are off. */
    data class Error(val errorCode: Int) : BleScanResult()
}
