package com.dalronor.smartspaces.sdk.internal.tap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.koin.DalronorKoinComponent
import com.dalronor.util.koin.Kointainer
import kotlin.math.sqrt
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * On a tap, once all is ready, opens the closest unit and hands the opening to the listeners; a new
 * tap ends the wait of the one before. Its parts come from the SDK's container.
 */
internal class TapControllerImpl : TapController, OnMagnetoTap, DalronorKoinComponent {
    private val registered = LinkedHashSet<TapEventListener>()
    @Volatile private var handling: Cancellation? = null

    /** A copy, so callers may unregister while they go through it. */
    val listeners: Collection<TapEventListener> get() = synchronized(registered) { registered.toList() }

    override fun registerTapEventListener(listener: TapEventListener) {
        synchronized(registered) { registered += listener }
    }

    override fun unregisterTapEventListener(listener: TapEventListener) {
        synchronized(registered) { registered -= listener }
    }

    override fun onMagnetoTap() {
        val cancellation = Cancellation()
        synchronized(this) { handling.also { handling = cancellation } }?.cancel()
        val unitData = get<ObservableData<Response<List<BeUnit>, Void>>>()
        val parser = get<UnitParser>()
        val units = Transformations.map(unitData) { response -> response?.data?.map(parser::parse) }
        get<AwaitAllReady> {
            parametersOf(cancellation, units, {
                get<AwaitClosestUnit> { parametersOf("", cancellation, { unit: IotUnit? -> open(unit, cancellation) }) }
                Unit
            })
        }
    }

    private fun open(unit: IotUnit?, cancellation: Cancellation) {
        Timber.d("tap: closest unit ${unit?.id}")
        if (unit != null) {
            val opening = get<UnitController>().openLiveData(unit, CancellationSignal())
            listeners.forEach { it.onTapOpening(unit, opening) }
        }
        cancellation.cancel()
    }
}

/**
 * Starts tap detection: a magnetic field of at least [TAP_MICRO_TESLA] (a phone held to a lock's
 * reader) is a tap, told to the OnMagnetoTap of the SDK's current container; returns the listener,
 * to unregister from the SensorManager when detection ends.
 */
internal fun startTapDetection(context: Context): SensorEventListener {
    val sensorManager = context.getSystemService(SensorManager::class.java)!!
    val listener = object : SensorEventListener {
        private var above = false

        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values
            val strong = sqrt(x * x + y * y + z * z) >= TAP_MICRO_TESLA
            if (strong && !above) Kointainer.koin.get<OnMagnetoTap>().onMagnetoTap()
            above = strong
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
    sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME, TapHandler.handler)
    return listener
}

private const val TAP_MICRO_TESLA = 200f
