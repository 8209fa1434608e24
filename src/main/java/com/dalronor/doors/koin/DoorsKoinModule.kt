/*
 * Registers the doors feature's Koin bindings: view models, use cases, a favorites helper, a
 * vibrator and feedback objects. Each get() is resolved by type from the definitions Koin holds
 * when the object is created. Factory definitions build a new instance per request, single ones
 * share one instance, and viewModel ones tie instances to their owner's lifecycle.
 */
package com.dalronor.doors.koin

import android.app.Application
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.dalronor.core.AlphaHelper
import com.dalronor.doors.AndroidUnitContentDescriptionFactory
import com.dalronor.doors.Feedback
import com.dalronor.doors.NearbyContainerViewModel
import com.dalronor.doors.R
import com.dalronor.doors.UnitFavoriteButtonContentDescriptionFactory
import com.dalronor.doors.favorites.FavoriteListViewModel
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.doors.nearby.NearbyUnitViewModel
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCase
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCaseImpl
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCase
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCaseImpl
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel
import com.dalronor.doors.opening.OpenUnitViewModel
import com.dalronor.doors.opening.v2.OpenDoorViewModel
import com.dalronor.smartspaces.sdk.model.Openable
import graphics.ColorHelper
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object DoorsKoinModule {

    fun module(): Module = module {

        // Consumers ask for the interface type, so FavoriteListViewModel's description factory
        // resolves to this Android implementation.
        factory<UnitFavoriteButtonContentDescriptionFactory> {
            AndroidUnitContentDescriptionFactory(get())
        }

        viewModel {
            // A Handler on the main looper makes anything the view model posts run on the UI
            // thread; each view model gets its own Handler.
            NearbyUnitViewModel(
                unitController = get(),
                handler = Handler(Looper.getMainLooper()),
                getNearbyDoorsUseCase = get(),
                getAllIotUnitsUseCase = get()
            )
        }

        viewModel {
            FavoriteListViewModel(
                favoritesHelper = get(),
                unitController = get(),
                unitFavoriteButtonContentDescriptionFactory = get()
            )
        }

        viewModel {
            // Written fully qualified because this v2 class shares its simple name with the
            // imported FavoriteListViewModel.
            com.dalronor.doors.favorites.v2.FavoriteListViewModel(
                accessPointController = get(),
                favoritesHelper = get()
            )
        }

        viewModel { NearbyContainerViewModel(bluetoothError = get()) }

        // Both values are taken, in order, from the parameters the caller passes when requesting
        // the view model, and either may be null.
        viewModel { (openable: Openable?, unitId: String?) ->
            val context = get<Context>()
            // Success and error backgrounds use the theme colors at alpha 51 (about 20%)
            OpenUnitViewModel(
                unitController = get(),
                openable = openable,
                unitId = unitId,
                handler = Handler(Looper.getMainLooper()),
                positiveDrawable = ColorDrawable(ColorHelper.withAlpha(ContextCompat.getColor(context, R.color.success), AlphaHelper.alphaValue)),
                negativeDrawable = ColorDrawable(ColorHelper.withAlpha(ContextCompat.getColor(context, R.color.error), AlphaHelper.alphaValue))
            )
        }

        // The caller must pass a non-null access point id as the single parameter.
        viewModel { (accessPointId: String) ->
            OpenDoorViewModel(
                accessPointController = get(),
                accessPointId = accessPointId
            )
        }

        factory<GetNearbyDoorsUseCase> { GetNearbyDoorsUseCaseImpl(get()) }

        factory<GetAllIotUnitsUseCase> { GetAllIotUnitsUseCaseImpl(get()) }

        // Declared single, so every view model that injects FavoritesHelper shares one instance.
        single { FavoritesHelper(get()) }

        // Koin needs an Application definition to resolve this; the single keeps one Vibrator for
        // the whole app.
        single { get<Application>().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

        // A factory, so every injection point receives a fresh Feedback.
        factory { Feedback(get()) }

        viewModel { NearbyAccessPointViewModel(accessPointController = get()) }
    }
}
