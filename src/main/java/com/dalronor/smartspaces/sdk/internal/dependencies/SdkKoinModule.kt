/*
 * Builds the SDK's Koin dependency graph. It binds the public controller and manager interfaces to
 * internal implementations and wires each one with use cases, the backend and helpers resolved
 * from the same container. Most bindings are singles, created on first request and reused
 * afterwards. Factories with destructured parameters build a fresh object per request, and callers
 * must pass the parametersOf values in the declared order. The status holders and AwaitAllReady
 * all read the user status observable of the one UserManagerImpl, so login and logout changes
 * reach units, IoT devices and readiness checks alike.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import android.content.Context
import android.content.res.Resources
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.AccessPointControllerImpl
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.LooperWrapper
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshHandler
import com.dalronor.smartspaces.sdk.internal.Refreshable
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import com.dalronor.smartspaces.sdk.internal.authentication.AuthenticationControllerImpl
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.internal.booking.BookingManagerImpl
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapper
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapperImpl
import com.dalronor.smartspaces.sdk.internal.graphql.GraphQlImpl
import com.dalronor.smartspaces.sdk.internal.iot.GetIotDeviceDetailsUseCase
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerImpl
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerStatus
import com.dalronor.smartspaces.sdk.internal.iot.SetIotDeviceStateUseCase
import com.dalronor.smartspaces.sdk.internal.tap.AwaitAllReady
import com.dalronor.smartspaces.sdk.internal.tap.AwaitClosestUnit
import com.dalronor.smartspaces.sdk.internal.tap.TapControllerImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImplStatus
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.internal.unit.opener.FindScanStep
import com.dalronor.smartspaces.sdk.internal.unit.opener.OpenerFactory
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogin
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLoginImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogout
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogoutImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.UserManagerImpl
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.koin.DependencyReload
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import androidx.work.WorkManager

/**
 * Every definition here resolves its dependencies by type from the container it is loaded into, so
 * bindings such as Context, BackendInterface and the use cases must be registered in that same
 * container.
 */
object SdkKoinModule {
    /**
     * dependencyReload and isDebugApp are captured by the definition lambdas and handed unchanged
     * to UserManagerImpl. Each call returns a new Module with its own captured values.
     */
    fun module(
            dependencyReload: DependencyReload,
            isDebugApp: Boolean
    ): Module = module {
        // Callers pass parametersOf(actuatorId, cancellation, callback) in that order, and each
        // request builds a new AwaitClosestUnit. The unit parser, data, handler provider and BLE
        // use cases come from the container.
        factory { (actuatorId: String, cancel: Cancellation, callback: (IotUnit?) -> Unit) ->
            AwaitClosestUnit(
                    actuatorId = actuatorId,
                    cancellation = cancel,
                    unitParser = get(),
                    data = get(),
                    handlerProvider = get(),
                    findFirstBleScanUseCase = get(),
                    getBleCalibrationUseCase = get(),
                    awaitClosestUnitCallback = callback
            )
        }

        // Derived from the Context binding, so it resolves only when a Context is registered.
        // OpenerFactory receives this Resources instance.
        single<Resources> { get<Context>().resources }

        // One Cancellation for the whole container. UserManagerImpl gets this same object as both
        // stopTheWorld and repositoryUpdateCancellation, and every other get() that resolves to
        // Cancellation receives it too.
        single<Cancellation> { Cancellation() }
        // The cast runs when the binding is first resolved. If the registered BackendInterface
        // does not also implement BackendBookingRepository, that resolution throws
        // ClassCastException. BookingManagerImpl receives this instance.
        single<BackendBookingRepository> { get<BackendInterface>() as BackendBookingRepository }
        single<GattManager> { GattManager(get()) }

        // Callers must pass parametersOf(cancellation, units, callback) in this order. Resolving
        // this also creates the UserManagerImpl single, because the user status comes from its
        // userStatusObservable.
        factory<AwaitAllReady> { (cancel: Cancellation, units: ObservableData<List<IotUnit>>, callback: () -> Unit) ->
            AwaitAllReady(
                    cancellation = cancel,
                    data = units,
                    userStatus = get<InternalUserManager>().userStatusObservable,
                    unitControllerImplStatus = get<UnitControllerImplStatus>(),
                    awaitAllReadyCallback = callback
            )
        }

        // Koin keys this definition by the ObservableData class. The type arguments are erased, so
        // they do not tell it apart from any other ObservableData binding.
        single<ObservableData<Response<List<BeUnit>, Void>>> { get<BackendInterface>().units }

        // Holds the user status observable of the UserManagerImpl single together with the BlueId
        // and BLE scan use cases. Resolving it therefore creates UserManagerImpl first.
        // UnitControllerImpl and every AwaitAllReady receive this same instance.
        single<UnitControllerImplStatus> {
            UnitControllerImplStatus(
                    userStatusObservable = get<InternalUserManager>().userStatusObservable,
                    getBlueIdStatusUseCase = get(),
                    getBleScanStatusUseCase = get(),
                    stopBleScanningUseCase = get(),
                    startBleScanningUseCase = get()
            )
        }

        // Combines the shared status, the booking mapper and the backend with the unit use cases.
        // As a single, every UnitController consumer shares its state.
        single<UnitController> {
            UnitControllerImpl(
                    cancellation = get(),
                    units = get(),
                    status = get<UnitControllerImplStatus>(),
                    bookingMapper = get<BookingMapper>(),
                    backend = get<BackendInterface>(),
                    getRootUnitsUseCase = get(),
                    getBleScansUseCase = get(),
                    unitParser = get(),
                    getBlueIdSecureIdsUseCase = get()
            )
        }
        // The bookingRepository argument resolves to the backend cast done in the
        // BackendBookingRepository single.
        single<BookingManager> {
            BookingManagerImpl(
                    bookingRepository = get(),
                    bookingMapper = get(),
                    repositoryUpdateCancellation = get(),
                    getBookingsUseCase = get(),
                    removeBookingUseCase = get(),
                    getBookableUnitsUseCase = get(),
                    getScheduleUseCase = get(),
                    createBookingUseCase = get(),
                    getBookableParametersUseCase = get()
            )
        }

        // The two bind calls register this one instance also as UserManager and
        // InternalUserManager, so all three types resolve to the same object. postLogin and
        // postLogout come from factories, but because this is a single they are built only once,
        // when UserManagerImpl itself is first created.
        single<UserManagerImpl> {
            UserManagerImpl(
                    backend = get<BackendInterface>(),
                    stopTheWorld = get<Cancellation>(),
                    repositoryUpdateCancellation = get<Cancellation>(),
                    destroyBlueIdUseCase = get(),
                    dependencyReload = dependencyReload,
                    usernamePasswordLoginUseCase = get(),
                    oauthLoginUseCase = get(),
                    externalTokenLoginUseCase = get(),
                    changePasswordUseCase = get(),
                    logoutUserUseCase = get(),
                    postLogin = get(),
                    postLogout = get(),
                    isDebugApp = isDebugApp
            )
        } bind UserManager::class bind InternalUserManager::class
        // Both positional arguments are resolved by the types of the constructor parameters.
        single<AccessPointController> {
            AccessPointControllerImpl(
                    get(),
                    get()
            )
        }
        single<UnitParser> { UnitParser() }
        // A single, so BookingManagerImpl and UnitControllerImpl share one mapper.
        single<BookingMapper> {
            BookingMapperImpl(
                    get<BackendInterface>(),
                    get(),
                    get()
            )
        }

        // Like UnitControllerImplStatus, it follows the user status of the shared UserManagerImpl.
        single<IotDeviceControllerStatus> {
            IotDeviceControllerStatus(
                    userStatusObservable = get<InternalUserManager>().userStatusObservable
            )
        }
        single<IotDeviceController> {
            IotDeviceControllerImpl(
                    cancellation = get(),
                    status = get<IotDeviceControllerStatus>(),
                    getIotDeviceDetailsUseCase = get(),
                    setIotDeviceStateUseCase = get(),
            )
        }

        single<GraphQl> {
            GraphQlImpl(
                    queryUseCase = get(),
                    mutateUseCase = get()
            )
        }

        // One instance serves both as TapController and as OnMagnetoTap
        val tapController = TapControllerImpl()
        // tapController is constructed when module() runs, before any resolution happens. Each
        // call to module() therefore creates a separate TapControllerImpl.
        single<TapController> { tapController }
        single<OnMagnetoTap> { tapController }
        // An anonymous object that adds no members, so only the interface's own default behaviour
        // applies.
        single<LooperWrapper> { object : LooperWrapper {} }
        single<Refreshable> {
            RefreshHandler(get<BackendInterface>())
        }
        single<AuthenticationController> { AuthenticationControllerImpl(get()) }
        // openerFactoryCancellation and gattManager resolve to the single instances defined above,
        // so every opener it builds shares them.
        single<OpenerFactory> {
            OpenerFactory(
                    backendInterface = get(),
                    openerFactoryCancellation = get(),
                    gattManager = get(),
                    resources = get(),
                    openBlueIdUseCase = get(),
                    getUserDeviceIdUseCase = get()
            )
        }
        // Callers pass parametersOf(iotUnit, statistics) in that order, and each request builds a
        // new FindScanStep. The openerFactory it receives is the single OpenerFactory.
        factory<FindScanStep> { (iotUnit: IotUnit, statistic: Statistics) ->
            FindScanStep(
                    unit = iotUnit,
                    statistics = statistic,
                    openerFactory = get(),
                    findFirstBleScanUseCase = get(),
                    isScanResultTimedOutUseCase = get()
            )
        }

        // Each IoT use case is a single and gets its data source from the container.
        single { GetIotDeviceDetailsUseCase(graphQlDataSource = get()) }
        single { SetIotDeviceStateUseCase(graphQlDataSource = get()) }

        // AndroidTimeProvider is an object, so the binding returns that one existing instance.
        single<Time.TimeProvider> { AndroidTimeProvider }

        // Each request builds a new PostLogoutImpl. The callbacks, WorkManager and use case it
        // receives are singles, so every PostLogout acts on the same instances.
        factory<PostLogout> {
            PostLogoutImpl(
                    logoutTapkeyUseCase = get(),
                    // Resolves the WorkManager instance created by the single further down.
                    workManager = get(),
                    tapkeyActivityLifecycleCallbacks = get(),
                    refreshAuthTokenLifecycleCallbacks = get(),
                    blueIdActivityLifecycleCallbacks = get(),
                    context = get()
            )
        }

        // Like PostLogout, each request builds a new PostLoginImpl around the same WorkManager and
        // lifecycle callback singles.
        factory<PostLogin> {
            PostLoginImpl(
                    workManager = get(),
                    context = get(),
                    tapkeyActivityLifecycleCallbacks = get(),
                    refreshAuthTokenLifecycleCallbacks = get(),
                    blueIDActivityLifecycleCallbacks = get()
            )
        }

        // The single keeps the instance returned by WorkManager.getInstance for the application
        // Context, so PostLogin and PostLogout schedule work through the same object.
        single {
            WorkManager.getInstance(get<Context>())
        }
        // Wrapping UserManager in lazy breaks a resolution cycle. UserManagerImpl needs PostLogin
        // and PostLogout, each of which needs these callbacks, which in turn need UserManager.
        // Without lazy, creating UserManagerImpl would ask for itself again. With lazy,
        // UserManager is looked up only on first access, after the single exists.
        single { TapkeyActivityLifecycleCallbacksImpl(get(), lazy { get<UserManager>() }, get()) }
        // Both use cases come from the container. The instance is shared by PostLogin and
        // PostLogout.
        single {
            BlueIdActivityLifecycleCallbacks(
                    isBlueIdInitializedUseCase = get(),
                    initializeBlueIdUseCase = get()
            )
        }
        // A single, so the callbacks that PostLogin and PostLogout receive are this same object.
        single {
            RefreshAuthTokenLifecycleCallbacks(
                    logoutIfAuthTokenIsExpiredUseCase = get()
            )
        }
    }
}
