/*
 * Holds the current AuthenticationController and, on swap(koin), replaces it with the one koin.get
 * resolves, which throws if none is registered.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.AuthenticationController
import org.koin.core.Koin

internal class AuthenticationControllerDecorator(first: AuthenticationController) : AbstractDecorator<AuthenticationController>(first), AuthenticationController {
  override fun swap(koin: Koin) = swap(koin.get<AuthenticationController>())
}
