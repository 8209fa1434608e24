/*
 * Holds only the user id that schedule and unit lookups pass on.
 */
package com.dalronor.smartspaces.domain.user.internal

data class User(val id: String)
