/*
 * Streams lists of access points as a Flow; samplePeriod defaults to the BLE repository's period,
 * and passing null turns sampling off.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import kotlinx.coroutines.flow.Flow
import kotlin.time.Duration

interface GetAllAccessPointsUseCase {
    fun execute(samplePeriod: Duration? = BleScanRepository.DEFAULT_SAMPLE_PERIOD): Flow<List<AccessPoint>>
}
