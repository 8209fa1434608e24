/*
 * Implements AuthenticationController with no members of its own, built around a backend
 * interface.
 */
package com.dalronor.smartspaces.sdk.internal.authentication

import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.sdk.AuthenticationController

internal class AuthenticationControllerImpl(
    @Suppress("unused") private val backend: BackendInterface
) : AuthenticationController
