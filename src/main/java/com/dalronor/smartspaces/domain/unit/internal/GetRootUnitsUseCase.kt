package com.dalronor.smartspaces.domain.unit.internal

/**
 * The user's top units; the unit controller holds it and calls no member of it.
 */
internal interface GetRootUnitsUseCase

internal class GetRootUnitsUseCaseImpl(private val unitRepository: UnitRepository) : GetRootUnitsUseCase
