/*
 * Loads access points and their lock credentials through GraphQL queries and converts the
 * generated query types into domain objects. getAccessPoints first indexes every unit permission
 * by id, then builds each access point and attaches the permissions its ids refer to. The
 * credentials call follows a nested path to the credentials and wraps each secret in Encrypted.
 * Both public methods run inside withContext on Dispatchers.background and pass a query error
 * through unchanged.
 */
package com.dalronor.smartspaces.backend.accesspoint

import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsQuery
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsQuery.NearByExploration
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsQuery.Node1
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsTapkeyCredentialsQuery
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.Encrypted
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint.IconType
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint.NearbyExploration
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.AccessPermission
import com.dalronor.smartspaces.domain.accesspoint.internal.permission.PermissionRule
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.DayOfWeek
import java.util.EnumMap
import kotlin.reflect.KClass

internal class AccessPointRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource
) : AccessPointRepository {

    /**
     * Turns one permission node into a weekly schedule keyed by day. A null node yields null,
     * which the caller drops with mapNotNull.
     */
    private fun mapUnitPermission(unitPermission: Node1?): AccessPermission? {
        unitPermission ?: return null

        val schedule: MutableMap<DayOfWeek, IntRange> = EnumMap(DayOfWeek::class.java)
        // Each day becomes an inclusive range of minutes. For example, a start of 480 and an end
        // of 1020 give 480..1020, so minute 1020 itself is inside the range. An end below the
        // start gives an empty range.
        schedule[DayOfWeek.MONDAY] = IntRange(unitPermission.mondaysStartTimeInMinutes, unitPermission.mondaysEndTimeInMinutes)
        schedule[DayOfWeek.TUESDAY] = IntRange(unitPermission.tuesdaysStartTimeInMinutes, unitPermission.tuesdaysEndTimeInMinutes)
        schedule[DayOfWeek.WEDNESDAY] = IntRange(unitPermission.wednesdaysStartTimeInMinutes, unitPermission.wednesdaysEndTimeInMinutes)
        schedule[DayOfWeek.THURSDAY] = IntRange(unitPermission.thursdaysStartTimeInMinutes, unitPermission.thursdaysEndTimeInMinutes)
        schedule[DayOfWeek.FRIDAY] = IntRange(unitPermission.fridaysStartTimeInMinutes, unitPermission.fridaysEndTimeInMinutes)
        schedule[DayOfWeek.SATURDAY] = IntRange(unitPermission.saturdaysStartTimeInMinutes, unitPermission.saturdaysEndTimeInMinutes)
        schedule[DayOfWeek.SUNDAY] = IntRange(unitPermission.sundaysStartTimeInMinutes, unitPermission.sundaysEndTimeInMinutes)
        return AccessPermission(unitPermission.id, PermissionRule.of(unitPermission.rule), schedule)
    }

    /**
     * Only the asTapkey branch is read. When it is null, the map is returned empty rather than
     * null.
     */
    private fun toNearbyExplorationMap(nearByExploration: NearByExploration): Map<KClass<out NearbyExploration>, NearbyExploration> {
        val map = mutableMapOf<KClass<out NearbyExploration>, NearbyExploration>()
        nearByExploration.asTapkey?.let {
            map[NearbyExploration.Tapkey::class] = NearbyExploration.Tapkey.from(it.physicalLockIdBase64)
        }
        return map
    }

    override suspend fun getAccessPoints(): Result<List<InternalAccessPoint>> = withContext(Dispatchers.background) {
        return@withContext when (val result = graphQlDataSource.query(GetAccessPointsQuery())) {
            is Result.Success -> {
                val data = result.data
                // A missing node list gives an empty index. If two permissions share an id, toMap
                // keeps the later one.
                val permissions: Map<String, AccessPermission> = data.unitPermissions?.nodes?.mapNotNull {
                    mapUnitPermission(it)
                }?.map {
                    it.id to it
                }?.toMap() ?: emptyMap()
                // Null nodes are skipped. A missing viewer or node list yields an empty success,
                // not an error.
                val list = (data.viewer?.accessPoints?.nodes?.filterNotNull() ?: emptyList()).map {
                    // A permission id with no match in the index is dropped silently, and toSet
                    // removes duplicates. For example, ids [a, b, a] with only a known give a set
                    // of one. A missing display name falls back to "no name".
                    InternalAccessPoint(
                        id = it.id,
                        name = it.displayName ?: "no name",
                        iconType = IconType.from(it.iconType),
                        nearbyExplorationMap = toNearbyExplorationMap(it.nearByExploration),
                        timeZone = it.timezone?.formatted,
                        permissions = it.permissionsIds.mapNotNull { permissions[it] }.toSet()
                    )
                }
                Result.Success(list)
            }
            is Result.Error -> result
        }
    }

    override suspend fun getTapkeyCredentials(): Result<InternalAccessPoint.Credentials.Tapkey> = withContext(Dispatchers.background) {
        return@withContext when (val result = graphQlDataSource.query(GetAccessPointsTapkeyCredentialsQuery())) {
            is Result.Success -> {
                // A null at any step along viewer, domain, config or credentials ends the call
                // early with an error result. keystoreAlias is always left null here.
                val credentials = result.data.viewer?.accessPointDomain?.config?.tapkey?.credentials
                    ?: return@withContext Result.Error("")
                Result.Success(
                    InternalAccessPoint.Credentials.Tapkey(
                        accessToken = Encrypted(credentials.encryptedAccessToken),
                        cipherIv = Encrypted(credentials.encryptedCipherIv),
                        cipherKey = Encrypted(credentials.encryptedCipherKey),
                        keystoreAlias = null,
                    )
                )
            }
            is Result.Error -> result
        }
    }
}
