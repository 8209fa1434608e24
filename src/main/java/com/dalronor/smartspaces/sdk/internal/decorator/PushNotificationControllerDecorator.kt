/*
 * Wraps an optional PushNotificationController. The held value may be null until a controller is
 * registered in the Koin container, and swap(koin) picks one up only when present.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.push.PushNotificationController
import com.dalronor.response.Result
import org.koin.core.Koin

/**
 * Built on the nullable base, so instance() returns null instead of throwing when no controller is
 * held.
 */
internal class PushNotificationControllerDecorator(first: PushNotificationController?) :
  NullableAbstractDecorator<PushNotificationController?>(first), PushNotificationController {

  override suspend fun registerFirebaseDeviceToken(token: String): Result<Unit> {
    val pushNotificationController = instance()
    // With no controller held, registering a token fails with an IllegalStateException whose
    // message gives setup instructions.
    checkNotNull(pushNotificationController) {
      "Functions in PushNotificationController are not available. " +
        "Please add the plugin dependency: 'com.dalronor.smartspaces:push:1.12.4' to your classpath " +
        "and initialize the plugin in the SDK Builder: SmartSpacesSdk.Builder.withPluginInitializer(PushPluginInitializer())"
    }
    return pushNotificationController.registerFirebaseDeviceToken(token)
  }

  override fun swap(koin: Koin) {
    // getOrNull leaves the current instance untouched when the container has no controller,
    // rather than throwing like koin.get.
    koin.getOrNull<PushNotificationController>()?.let {
      swap(it)
    }
  }
}
