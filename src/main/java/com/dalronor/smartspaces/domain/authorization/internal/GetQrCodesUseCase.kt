/*
 * Declares GetQrCodesUseCase, an interface visible only within this module.
 */
package com.dalronor.smartspaces.domain.authorization.internal

internal interface GetQrCodesUseCase
