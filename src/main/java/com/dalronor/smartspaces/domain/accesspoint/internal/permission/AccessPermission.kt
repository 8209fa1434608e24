/*
 * Holds one access permission: an id, an allow or deny rule, and integer ranges keyed by weekday.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal.permission

import kotlin.ranges.IntRange as TimeRange
import org.threeten.bp.DayOfWeek as Weekday

internal class AccessPermission(
    val id: String,
    internal val permissionRule: PermissionRule,
    internal val timeRanges: Map<Weekday, TimeRange>
) {

    /**
     * Equality and hashCode use only id, so two permissions with the same id but different rules
     * or ranges count as equal and collapse to one in sets or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessPermission) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "AccessPermission(id=$id, permissionRule=$permissionRule, timeRanges=$timeRanges)"
    }
}
