/*
 * Limits a permission rule to one of two singleton outcomes, Allow or Deny, parsed from text.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal.permission

import java.util.Locale

internal sealed class PermissionRule {

    object Allow : PermissionRule()

    object Deny : PermissionRule()

    companion object {
        /**
         * Matching lowercases with the root locale, so "ALLOW" gives Allow; any other text, empty
         * included, throws IllegalArgumentException.
         */
        fun of(value: String): PermissionRule {
            return when (value.lowercase(Locale.ROOT)) {
                "allow" -> Allow
                "deny" -> Deny
                else -> throw IllegalArgumentException("unknown rule: $value")
            }
        }
    }
}
