/*
 * Declares a synchronous, non-suspending check of whether a Tapkey user is logged in.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

internal interface IsTapkeyUserLoggedInUseCase {
    fun execute(): Boolean
}
