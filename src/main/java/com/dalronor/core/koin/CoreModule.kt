/*
 * Builds a Koin module that binds core interfaces to their implementations, with the given Context
 * captured for connectivity and the content resolver. Singles are created once per Koin container
 * on first request, while factories build a new instance at each injection.
 */
package com.dalronor.core.koin

import android.content.ContentResolver
import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.core.UniqueIdMap
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.animation.AnimationRepositoryImpl
import com.dalronor.core.animation.RemoveAnimationsDataSource
import com.dalronor.core.animation.RemoveAnimationsDataSourceImpl
import com.dalronor.core.animation.RemoveAnimationsSystemSettingsDataSource
import com.dalronor.core.animation.RemoveAnimationsSystemSettingsDataSourceImpl
import com.dalronor.core.firebase.DeletePushTokenUseCase
import com.dalronor.core.firebase.DeletePushTokenUseCaseImpl
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.core.firebase.FirebaseRepositoryImpl
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.core.provider.ConnectivityProviderImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object CoreModule {

    fun module(context: Context): Module {

        return module {

            // This singleton keeps a reference to the Context passed to module() for as long as
            // the container lives.
            single<ConnectivityProvider> { ConnectivityProviderImpl(context = context) }

            single { FirebaseMessaging.getInstance() }
            factory<FirebaseRepository> { FirebaseRepositoryImpl(get()) }
            factory<DeletePushTokenUseCase> { DeletePushTokenUseCaseImpl(get()) }

            // Any factory dependency resolved here is created once and then shared through this
            // singleton.
            single<AnimationRepository> { AnimationRepositoryImpl(get(), get()) }
            factory<RemoveAnimationsDataSource> { RemoveAnimationsDataSourceImpl(get()) }
            factory<RemoveAnimationsSystemSettingsDataSource> { RemoveAnimationsSystemSettingsDataSourceImpl(get(), get()) }
            // Declaring it after its consumers is fine, because Koin resolves definitions lazily.
            single<ContentResolver> { context.contentResolver }

            // Each consumer gets its own map, so no state is shared between them.
            factory { UniqueIdMap() }
        }
    }
}
