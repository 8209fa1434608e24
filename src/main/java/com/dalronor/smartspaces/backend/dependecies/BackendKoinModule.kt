/*
 * Wires the backend layer into Koin dependency injection. A private module builds, from a base URL
 * and client id, the Room backup database, JSON, transport, auth-token, repository and observable
 * objects, and allModules joins it with the module from NonMockableBackendDependencies. Most
 * bindings are single, so Koin creates each object once, on first lookup, and reuses it. Bindings
 * marked factory run their block on every lookup. Several interface bindings point at singletons
 * that are already registered, so one object serves under more than one type. The RSA-encryption
 * observable is registered under a named qualifier and read back through the Scope extension at
 * the end.
 */
package com.dalronor.smartspaces.backend.dependecies

import androidx.room.Room
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.backend.AuthenticationRepository
import com.dalronor.smartspaces.backend.Backend
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.RefreshAuthToken
import com.dalronor.smartspaces.backend.accesspoint.AccessPointRepositoryImpl
import com.dalronor.smartspaces.backend.blueid.BlueIdBackendDataSourceImpl
import com.dalronor.smartspaces.backend.booking.BookingRepositoryImpl
import com.dalronor.smartspaces.backend.observables.ObservableAppSettings
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableBlueIdSettings
import com.dalronor.smartspaces.backend.observables.ObservableBookings
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.backend.observables.ObservableUnits
import com.dalronor.smartspaces.backend.observables.ObservableUser
import com.dalronor.smartspaces.backend.observables.ObservableUserSettings
import com.dalronor.smartspaces.backend.register.DeviceConfigurationApiDataSourceImpl
import com.dalronor.smartspaces.backend.schedule.ScheduleRepositoryImpl
import com.dalronor.smartspaces.backend.security.KeyRepositoryImpl
import com.dalronor.smartspaces.backend.storage.BackupDatabase
import com.dalronor.smartspaces.backend.transport.CallsCache
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.ResponseErrorHandler
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.SecureHeadersInterceptor
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSourceImpl
import com.dalronor.smartspaces.backend.transport.graphql.MutateUseCase
import com.dalronor.smartspaces.backend.transport.graphql.QueryUseCase
import com.dalronor.smartspaces.backend.unit.UnitRepositoryImpl
import com.dalronor.smartspaces.backend.user.BackendUserRepository
import com.dalronor.smartspaces.backend.user.UserRepositoryImpl
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.authorization.internal.AuthTokenRepository
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import org.koin.dsl.module

object BackendKoinModule {

    /**
     * ObservableRsaEncryption is registered under this qualifier, so a plain unqualified
     * get<ObservableRsaEncryption>() would not resolve that definition.
     */
    internal val observableRsaEncryptionQualifier = qualifier("backendObservableRsaEncryption")

    /**
     * Private, so callers reach it only through allModules, which also adds the non-mockable
     * dependencies.
     */
    private fun module(baseHttpUrl: HttpUrl, clientId: String) = module {

        // The ten get() calls are resolved by type in constructor order when Backend is first
        // requested.
        single<BackendInterface> {
            Backend(
                baseHttpUrl,
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get(),
                get()
            )
        }

        single {
            // The database file name is fixed, so every start of Koin opens the same on-device
            // file. MIGRATION_1_2 lets a version 1 file be upgraded in place.
            Room.databaseBuilder(get(), BackupDatabase::class.java, "backend-backup-database")
                .addMigrations(BackupDatabase.MIGRATION_1_2)
                .build()
        }

        // Both DAOs come from the one database singleton, and resolving either of them first also
        // triggers the database build.
        single { get<BackupDatabase>().actuatorRequestDao() }

        single { get<BackupDatabase>().userDeviceStatisticsDao() }

        single<Gson> { GsonBuilder().create() }

        single { ServerTimeInterceptor(get()) }

        // Receives the Koin container itself rather than resolved objects, so anything it looks up
        // is resolved when it asks, not when this single is built.
        single { ResponseErrorHandler(get(), getKoin()) }

        single {
            // The typed locals fix which definitions the first and third arguments resolve to. The
            // middle get() is inferred from the parameter type of CallsCache.create.
            val api: RestApi = get()
            val handler: ResponseErrorHandler = get()
            CallsCache.create(api, get(), handler)
        }

        single { ObservableRetrofitCallFactory(get(), get(), get()) }

        single { ObservableAuthToken(get(), get()) }

        // Although this is a factory, it only returns the ObservableAuthToken singleton, so every
        // AuthTokenRepository lookup yields the same object.
        factory<AuthTokenRepository> { get<ObservableAuthToken>() }

        single { ObservableBackendStatus(get(), get(), get(), get(), get()) }

        single(observableRsaEncryptionQualifier) { ObservableRsaEncryption(get(), get()) }

        single { AuthenticationRepository(clientId, get(), get(), get(), get(), get()) }

        // RefreshAuthToken and AuthenticationRepository resolve to one shared instance.
        single<RefreshAuthToken> { get<AuthenticationRepository>() }

        // Has a single worker thread, so tasks scheduled through this executor run one at a time.
        single<ScheduledExecutorService> { Executors.newSingleThreadScheduledExecutor() }

        single<GraphQlDataSource> { GraphQlDataSourceImpl(get(), get()) }

        single<BookingRepository> { BookingRepositoryImpl(get()) }

        single<UnitRepository> { UnitRepositoryImpl(get()) }

        single<ScheduleRepository> { ScheduleRepositoryImpl(get()) }

        single<UserRepository> { UserRepositoryImpl(get(), get(), get(), get()) }

        single { QueryUseCase(get()) }

        single { MutateUseCase(get()) }

        // A factory, so each lookup builds a new interceptor, while every one of them wraps the
        // same qualified ObservableRsaEncryption singleton.
        factory { SecureHeadersInterceptor(getObservableRsaEncryption(), get()) }

        single<AccessPointRepository> { AccessPointRepositoryImpl(get()) }

        single<KeyRepository> { KeyRepositoryImpl(getObservableRsaEncryption()) }

        // A new data source is built per lookup, but its three dependencies are resolved from
        // whatever definitions match their types.
        factory<BlueIdBackendDataSource> { BlueIdBackendDataSourceImpl(get(), get(), get()) }

        single { ObservableUser(get(), get()) }

        single { ObservableUserSettings(get(), get(), get()) }

        single { ObservableAppSettings(get(), get(), get()) }

        single { ObservableUnits(get(), get(), get()) }

        single { ObservableBookings(get(), get(), get()) }

        single { ObservableBlueIdSettings(get(), get()) }

        // This compiles only because BackendInterface is a BackendUserRepository, and every lookup
        // returns the one Backend singleton.
        factory<BackendUserRepository> { get<BackendInterface>() }

        single<DeviceConfigurationApiDataSource> { DeviceConfigurationApiDataSourceImpl(get()) }

        // A new use case per lookup, over a single-bound dependency.
        factory { RefreshAuthTokenUseCase(get()) }
    }

    /**
     * The two module lists are concatenated with +. The base URL goes to both, while the
     * certificate pinner and Apollo adapters go only to the non-mockable part.
     */
    fun allModules(
        baseHttpUrl: HttpUrl,
        clientId: String,
        certificatePinner: CertificatePinner,
        apolloTypeAdapters: Map<ScalarType, CustomTypeAdapter<*>>
    ) = module(baseHttpUrl, clientId) + NonMockableBackendDependencies.module(baseHttpUrl, certificatePinner, apolloTypeAdapters)
}

/**
 * Lets any definition block fetch the qualified encryption observable without repeating the
 * qualifier. The interceptor and KeyRepository bindings use it.
 */
internal fun Scope.getObservableRsaEncryption() =
    get<ObservableRsaEncryption>(BackendKoinModule.observableRsaEncryptionQualifier)
