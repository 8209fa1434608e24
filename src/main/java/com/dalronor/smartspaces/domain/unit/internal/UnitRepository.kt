package com.dalronor.smartspaces.domain.unit.internal

/**
 * The backend's units. It declares no members yet: the use cases that would call them are not part
 * of the SDK here.
 */
internal interface UnitRepository
