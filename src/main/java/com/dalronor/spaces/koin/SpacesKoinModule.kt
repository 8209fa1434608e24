/*
 * Registers the spaces feature with Koin. The icon, status and quick-action factories are
 * singletons, while the mappers and the data source are built anew on each request. Three view
 * models are declared, and two of them take runtime parameters. The device details view model
 * picks its mapper from the device identifier when it is created.
 */
package com.dalronor.spaces.koin

import android.os.Handler
import android.os.Looper
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.detail.MiniIconWidgetFactory
import com.dalronor.spaces.detail.QuickActionFactory
import com.dalronor.spaces.detail.RowWidgetFactory
import com.dalronor.spaces.detail.SpaceDetailViewModel
import com.dalronor.spaces.detail.StatusFactory
import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.mapper.AirConIotDeviceMapper
import com.dalronor.spaces.iotdetails.mapper.GenericIotDeviceDetailsMapper
import com.dalronor.spaces.iotdetails.mapper.GenericMapper
import com.dalronor.spaces.iotdetails.mapper.JalousieIotDeviceDetailsMapper
import com.dalronor.spaces.iotdetails.mapper.LampIotDeviceDetailsMapper
import com.dalronor.spaces.overview.SpacesDataSource
import com.dalronor.spaces.overview.SpacesOverviewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

object SpacesKoinModule {

    fun module() = module {

        // A single is built once and then shared, so the factories that take it through get() all
        // see the same instance.
        single { IotDeviceIconFactory() }

        single { StatusFactory(get(), get()) }

        single { QuickActionFactory(get()) }

        // A factory creates a new instance for each get() call, so no mapper state is shared
        // between view models.
        factory { GenericMapper(get(), get()) }

        factory { LampIotDeviceDetailsMapper(get(), get()) }
        factory { JalousieIotDeviceDetailsMapper(get(), get(), get()) }
        factory { AirConIotDeviceMapper(get(), get()) }

        factory { GenericIotDeviceDetailsMapper(get(), get(), get()) }

        factory { SpacesDataSource(get()) }

        // Callers must pass id and then name, because the parameters are read by position.
        // RowWidgetFactory and MiniIconWidgetFactory are built inline rather than registered, so
        // each view model gets its own.
        viewModel { (id: String, name: String) ->
            SpaceDetailViewModel(
                id,
                name,
                get(),
                RowWidgetFactory(
                    get(),
                    get(),
                    get(),
                    get()
                ),
                MiniIconWidgetFactory(get(), get()),
                Handler(Looper.getMainLooper())
            )
        }

        viewModel { SpacesOverviewViewModel(get()) }

        // Three positional parameters are expected: id, name and the identifier that picks the
        // mapper.
        viewModel { (id: String, name: String, iotDeviceIdentifier: IotDeviceIdentifier) ->
            IotDeviceDetailsViewModel(
                id,
                name,
                get(),
                get(),
                when (iotDeviceIdentifier) {
                    // Only the LAMP, JALOUSIE and AIR_CONDITION identifiers get a specific mapper.
                    // Any other value falls through to the generic one.
                    IotDeviceIdentifier.LAMP -> get<LampIotDeviceDetailsMapper>()
                    IotDeviceIdentifier.JALOUSIE -> get<JalousieIotDeviceDetailsMapper>()
                    IotDeviceIdentifier.AIR_CONDITION -> get<AirConIotDeviceMapper>()
                    else -> get<GenericIotDeviceDetailsMapper>()
                },
                Handler(Looper.getMainLooper())
            )
        }
    }
}
