/*
 * Merges the fetched access point list with live BLE scans. The list is loaded once per collection
 * and grouped by the first key of each point's nearby-exploration map. Every combined update
 * passes through all opening providers, and their results are concatenated. A repository error is
 * logged and treated as an empty list, and all of this work runs on the background dispatcher.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanRepository
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.sample
import timber.log.Timber
import kotlin.time.Duration

internal class GetAllAccessPointsUseCaseImpl(
    private val accessPointRepository: AccessPointRepository,
    private val bleScanRepository: BleScanRepository,
    private val openingProviders: List<OpeningProvider<out BleScan, out InternalAccessPoint.NearbyExploration>>,
    private val dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.background }
) : GetAllAccessPointsUseCase {
    override fun execute(samplePeriod: Duration?): Flow<List<AccessPoint>> {
        // sample emits only the latest scan in each period, which limits how often the providers
        // rerun.
        val bleScans = bleScanRepository.bleScans()
            .let { if (samplePeriod != null) it.sample(samplePeriod) else it }

        val accessPoints = flow {
            val accessPoints = when (val result = accessPointRepository.getAccessPoints()) {
                is Result.Success -> result.data
                is Result.Error -> {
                    Timber.e(result.throwable)
                    emptyList()
                }
            }

            emit(accessPoints)
        }.map {
            // Points with no exploration entries are dropped first, because keys.first() would
            // throw on an empty map.
            accessPoints -> accessPoints.filter { it.nearbyExplorationMap.isNotEmpty() }.groupBy {
                accessPoint -> accessPoint.nearbyExplorationMap.keys.first()
            }
        }

        return accessPoints
            .combine(bleScans) { accessPoints, bleScans ->
                openingProviders.flatMap {
                    it.getAndUpdateNearbyAccessPoints(accessPoints, bleScans)
                }
            }
        .distinctUntilChanged()
            .flowOn(dispatcher)
    }
}
