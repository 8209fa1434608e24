package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.smartspaces.domain.Base64
import com.dalronor.smartspaces.domain.Encrypted
import com.dalronor.smartspaces.domain.Hex
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.AccessPermission
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.PermissionRule
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import kotlin.reflect.KClass

/**
 * An access point as the backend lists it, with how it can be found nearby and when the user may
 * open it. The constructor is internal because the permissions are.
 */
@ConsistentCopyVisibility
data class InternalAccessPoint internal constructor(
    override val id: String,
    override val name: String,
    override val iconType: AccessPoint.IconType,
    val nearbyExplorationMap: Map<KClass<out NearbyExploration>, NearbyExploration>,
    /** Zone id of the permissions' times; null means the device's zone. */
    val timeZone: String?,
    internal val permissions: Set<AccessPermission>,
    override val nearby: Nearby = Nearby()
) : AccessPoint {

    /**
     * True when an allow permission covers the current minute in [timeZone] and no deny permission
     * does.
     */
    override fun allowedToOpenNow(): Boolean = allowedAt(ZonedDateTime.now(zone()))

    /**
     * The first minute from now within a week at which [allowedToOpenNow] holds, or null if none.
     */
    fun findNextTimeToOpen(): ZonedDateTime? {
        val now = ZonedDateTime.now(zone()).truncatedTo(ChronoUnit.MINUTES)
        return generateSequence(now) { it.plusMinutes(1) }
            .take(MINUTES_PER_WEEK + 1)
            .firstOrNull { allowedAt(it) }
    }

    private fun allowedAt(time: ZonedDateTime): Boolean {
        val minute = time.hour * 60 + time.minute
        fun covered(rule: PermissionRule) = permissions.any {
            it.permissionRule == rule && it.timeRanges[time.dayOfWeek]?.contains(minute) == true
        }
        return covered(PermissionRule.Allow) && !covered(PermissionRule.Deny)
    }

    private fun zone(): ZoneId = timeZone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()

    /**
     * How the access point is recognised nearby; each kind is handled by its OpeningProvider.
     */
    sealed class NearbyExploration {
        data class Tapkey(val physicalLockIdHex: Hex) : NearbyExploration() {
            companion object {
                /** The lock id bytes as lower-case hex, two digits a byte. */
                fun from(physicalLockIdBase64: String) = Tapkey(
                    Hex(Base64(physicalLockIdBase64).decode().joinToString("") { "%02x".format(it) })
                )
            }
        }
    }

    /**
     * Encrypted secrets the backend hands out for opening access points.
     */
    sealed class Credentials {
        /**
         * [accessToken] is AES encrypted with the key and IV that [cipherKey] and [cipherIv] hold
         * RSA encrypted for this device.
         */
        data class Tapkey(
            val accessToken: Encrypted,
            val cipherIv: Encrypted,
            val cipherKey: Encrypted,
            val keystoreAlias: String?
        ) : Credentials()
    }

    private companion object {
        const val MINUTES_PER_WEEK = 7 * 24 * 60
    }
}
