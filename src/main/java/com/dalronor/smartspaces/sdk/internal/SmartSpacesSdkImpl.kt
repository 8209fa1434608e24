/*
 * Implements the SDK's public entry point by handing out each injected decorator under its public
 * interface type. The decorators hold whatever implementation is current, so a swap inside a
 * decorator reaches every caller holding a reference given out here. Construction can start tap
 * detection with the application context. Both refresh overloads end in the refresh handler
 * decorator.
 */
package com.dalronor.smartspaces.sdk.internal

import android.content.Context
import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.Refresh
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator
import com.dalronor.smartspaces.sdk.internal.tap.startTapDetection

/**
 * Hands out the decorators, which stay the same objects while a logout swaps what they wrap.
 */
internal class SmartSpacesSdkImpl(
    applicationContext: Context,
    enableTapDetection: Boolean,
    userManagerDecorator: UserManagerDecorator,
    unitControllerDecorator: UnitControllerDecorator,
    bookingManagerDecorator: BookingManagerDecorator,
    iotDevicesControllerDecorator: IotDeviceControllerDecorator,
    tapControllerDecorator: TapControllerDecorator,
    graphQlDecorator: GraphQlDecorator,
    private val refreshHandlerDecorator: RefreshHandlerDecorator,
    authenticationControllerDecorator: AuthenticationControllerDecorator,
    accessPointControllerDecorator: AccessPointControllerDecorator,
    pushNotificationControllerDecorator: PushNotificationControllerDecorator,
) : SmartSpacesSdk {

    /**
     * Each property is fixed at construction to its decorator and never reassigned here, so a
     * caller may keep the returned controller across a swap.
     */
    override val accessPointController: AccessPointController = accessPointControllerDecorator
    override val authenticationController: AuthenticationController = authenticationControllerDecorator
    override val bookingManager: BookingManager = bookingManagerDecorator
    override val graphQl: GraphQl = graphQlDecorator
    override val iotDevicesController: IotDeviceController = iotDevicesControllerDecorator
    override val tapController: TapController = tapControllerDecorator
    override val unitController: UnitController = unitControllerDecorator
    override val userManager: UserManager = userManagerDecorator
    override val pushNotificationController: PushNotificationController = pushNotificationControllerDecorator

    /**
     * Runs once per instance, during construction; each instance built with the flag set calls
     * startTapDetection, which registers one more sensor listener.
     */
    init {
        // applicationContext is used only here and is not stored.
        if (enableTapDetection) startTapDetection(applicationContext)
    }

    /**
     * Wraps the single request in a one-element list so that both overloads share the list path.
     */
    override fun refresh(args: Refresh) = refresh(listOf(args))

    /**
     * Passes the caller's list to the refresh handler decorator in one call, keeping its order.
     */
    override fun refresh(args: List<Refresh>) = refreshHandlerDecorator.refresh(args)
}
