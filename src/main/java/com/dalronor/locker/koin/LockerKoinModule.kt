/*
 * Registers the locker feature's Koin definitions: eight view models and one use case. Some view
 * models receive runtime parameters passed by the caller at injection, while all of them resolve
 * shared objects (UnitController, BookingManager, SmartSpacesSdk, BluetoothError) from the
 * container, so those must be defined in some loaded module before any of these is created.
 */
package com.dalronor.locker.koin

import com.dalronor.core.BluetoothError
import com.dalronor.core.view.ViewModelResult
import com.dalronor.locker.LockerContainerViewModel
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.booked.LockerBookedViewModel
import com.dalronor.locker.create.LockerCreateBookingViewModel
import com.dalronor.locker.delete.LockerDeleteBookingViewModel
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.locker.error.LockerErrorViewModel
import com.dalronor.locker.opening.LockerOpeningViewModel
import com.dalronor.locker.selection.GetLockersUseCase
import com.dalronor.locker.selection.GetLockersUseCaseImpl
import com.dalronor.locker.selection.LockerGroupSelectionViewModel
import com.dalronor.locker.selection.LockerSelectionViewModel
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import android.os.Handler
import android.os.Looper
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object LockerKoinModule {

    fun module(): Module = module {
        // Destructured parameters come from the caller's parametersOf in this order, and a missing
        // or mistyped one fails at creation time.
        viewModel { (userSelectionResult: ViewModelResult<String>) ->
            LockerSelectionViewModel(userSelectionResult, get<UnitController>(), get<BookingManager>())
        }
        // The second parameter is nullable, so a caller may pass null for the unit.
        viewModel { (lockerGroupSelection: LockerGroupSelection, iotUnit: IotUnit?) ->
            LockerCreateBookingViewModel(lockerGroupSelection, get<BookingManager>(), iotUnit)
        }
        viewModel { (iotUnit: IotUnit) ->
            LockerOpeningViewModel(iotUnit, get<UnitController>())
        }
        viewModel { (arguments: LockerErrorFragment.Arguments) ->
            LockerErrorViewModel(arguments, get<UnitController>())
        }
        viewModel {
            LockerBookedViewModel(get<BookingManager>())
        }
        viewModel {
            LockerDeleteBookingViewModel(get<BookingManager>())
        }
        viewModel {
            // A Handler on the main looper, so work posted through it runs on the UI thread.
            LockerContainerViewModel(get<SmartSpacesSdk>(), get<BluetoothError>(), Handler(Looper.getMainLooper()))
        }
        viewModel {
            LockerGroupSelectionViewModel(get<BluetoothError>(), get<GetLockersUseCase>())
        }
        // A factory builds a new GetLockersUseCaseImpl on each resolution, such as each
        // LockerGroupSelectionViewModel creation.
        factory<GetLockersUseCase> {
            GetLockersUseCaseImpl(get<UnitController>())
        }
    }

}
