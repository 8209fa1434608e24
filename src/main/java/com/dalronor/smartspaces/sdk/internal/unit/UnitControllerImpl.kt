/*
 * Builds the unit list callers see by combining three streams: the backend's units, live BLE scans
 * and the secure object ids this device holds. Openings run as OpeningStep chains. start wires the
 * caller's CancellationSignal to the step, executes it and returns its LiveData. Opening by id
 * first waits for a successful units answer, and fails the step when the id is not in it.
 */
package com.dalronor.smartspaces.sdk.internal.unit

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.domain.blueId.internal.GetBlueIdSecureIdsUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.unit.internal.GetRootUnitsUseCase
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapper
import com.dalronor.smartspaces.sdk.internal.unit.opener.FailedStep
import com.dalronor.smartspaces.sdk.internal.unit.opener.FindScanStep
import com.dalronor.smartspaces.sdk.internal.unit.opener.OpeningStep
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.util.couroutine.BackgroundDispatcher
import com.dalronor.util.koin.DalronorKoinComponent
import java.util.UUID
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

/**
 * The backend's units with the BlueID locks in reach marked nearby (by the local name their lock
 * advertises) and openable now when this device holds their secured object. An opening runs as
 * FindScanStep, built by the SDK container, with the opener it finds.
 */
internal class UnitControllerImpl(
    private val cancellation: Cancellation,
    private val units: ObservableData<Response<List<BeUnit>, Void>>,
    private val status: UnitControllerImplStatus,
    private val bookingMapper: BookingMapper,
    private val backend: BackendInterface,
    private val getRootUnitsUseCase: GetRootUnitsUseCase,
    private val getBleScansUseCase: GetBleScansUseCase,
    private val unitParser: UnitParser,
    private val getBlueIdSecureIdsUseCase: GetBlueIdSecureIdsUseCase
) : UnitController, DalronorKoinComponent {

    /**
     * Lazy, so the status flow tied to cancellation is built only on first read, and the same
     * LiveData is shared afterwards.
     */
    override val statusLiveData: LiveData<UnitController.Status> by lazy { status.status(cancellation).asLiveData() }

    /** The units of the last successful answer. */
    private fun allUnits(): Flow<List<IotUnit>> = units.asFlow(cancellation).mapNotNull { response ->
        (response.data as List<BeUnit>?)?.takeIf { response.status == Response.Status.SUCCESS }?.map(unitParser::parse)
    }

    override fun getUnits(availability: Availability, sorting: Sorting, type: IotUnit.Type, samplePeriod: Duration?): Flow<List<IotUnit>> {
        // Starts with an empty set so the combined flow can emit before the first ids arrive.
        // Until then, any Availability other than All shows no units.
        val secureIds = getBlueIdSecureIdsUseCase.getSecureObjectIdsFlow().onStart { emit(emptySet()) }
        // Recomputed whenever units, scans or secure ids change. Each BlueID scan's
        // averageDistance becomes an Int keyed by its name, and the last scan wins for a repeated
        // name.
        val listed = combine(allUnits(), getBleScansUseCase.execute(), secureIds) { all, scans, secured ->
            val rssi = scans.filterIsInstance<BleScan.BlueId>().associate { it.name to it.averageDistance.toInt() }
            // Units no scan names get a null nearbyRssi. Distance sorting treats null as
            // Int.MIN_VALUE, so -50, null and -70 order as -50, -70, null.
            all.filter { it.type == type && (availability == Availability.All || it.secureObjectId in secured) }
                .map { it.copy(nearbyRssi = rssi[it.bluetoothName]) }
                .let { list -> if (sorting == Sorting.Distance) list.sortedByDescending { it.nearbyRssi ?: Int.MIN_VALUE } else list }
        }
        // sample emits only the latest list once per period, dropping quicker updates in between.
        return if (samplePeriod == null) listed else listed.sample(samplePeriod)
    }

    /**
     * The cast accepts only IotUnit openables; any other Openable throws ClassCastException.
     */
    override fun openLiveData(openable: Openable, cancellationSignal: CancellationSignal) =
        start(cancellationSignal, findScanStep(openable as IotUnit))

    override fun openAsLiveData(unitId: String, cancellationSignal: CancellationSignal) = start(cancellationSignal, object : OpeningStep() {
        override fun onExecute() {
            // The step reports nothing until this coroutine decides what follows. first() waits
            // for the first successful units answer.
            CoroutineScope(BackgroundDispatcher.getBackground(Dispatchers)).launch {
                val unit = allUnits().first().firstOrNull { it.id == unitId }
                continueWith(if (unit == null) FailedStep(NoSuchElementException("no unit $unitId")) else findScanStep(unit))
            }
        }
    })

    /**
     * Each opening gets a fresh random id for its Statistics, passed with the unit to the
     * container's FindScanStep factory.
     */
    private fun findScanStep(unit: IotUnit): FindScanStep = get { parametersOf(unit, Statistics(UUID.randomUUID().toString())) }

    private fun start(cancellationSignal: CancellationSignal, step: OpeningStep): LiveData<Response<IotUnit, OpeningProgress>> {
        // The listener is added before execute, so a cancellation that arrives while the step runs
        // still reaches it.
        cancellationSignal.addListener(step::cancel)
        step.execute()
        return step.liveData
    }
}
