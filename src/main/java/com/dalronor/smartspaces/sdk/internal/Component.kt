/*
 * A closed set of two singleton component kinds, matched by identity.
 */
package com.dalronor.smartspaces.sdk.internal

internal sealed class Component {
    object UnitController : Component()
    object BookingManager : Component()
}
