/*
 * Checks Apollo operation classes for the backend's schema with no network involved.
 * GetAccessPointsQuery parses a hand-written JSON response held in an okio Buffer. The response
 * covers a null list entry, nullable fields that are null and a Tapkey fragment that is filled
 * only when the nearByExploration __typename is Tapkey. RegisterMobileDeviceMutation composes a
 * request body, which Gson parses back. That check shows variables given as Input.absent() are
 * left out of the variables object, while Input.optional values are sent.
 */
package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.Input
import com.dalronor.smartspaces.apollo.accesspoint.GetAccessPointsQuery
import com.dalronor.smartspaces.apollo.device.RegisterMobileDeviceMutation
import com.dalronor.smartspaces.apollo.type.MobileDeviceAesEncryptionModeEnum
import com.dalronor.smartspaces.apollo.type.MobileDeviceOperatingSystemEnum
import com.google.gson.JsonParser
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GraphQlOperationsTest {

    @Test
    fun parsesAccessPointsWithTapkeyFragmentOnlyForTapkeyTypename() {
        val json = """{"data":{
            "viewer":{"__typename":"User","accessPoints":{"__typename":"AccessPointConnection","nodes":[
              {"__typename":"AccessPoint","id":"ap1","displayName":"Door","iconType":"door",
               "nearByExploration":{"__typename":"Tapkey","physicalLockIdBase64":"BAASNL/7"},
               "timezone":{"__typename":"Timezone","formatted":"Europe/Berlin"},"permissionsIds":["p1","p2"]},
              null,
              {"__typename":"AccessPoint","id":"ap2","displayName":null,"iconType":"gate",
               "nearByExploration":{"__typename":"BlueId"},"timezone":null,"permissionsIds":[]}]}},
            "unitPermissions":{"__typename":"UnitPermissionConnection","nodes":[
              {"__typename":"UnitPermission","id":"p1","rule":"allow",
               "mondaysStartTimeInMinutes":480,"mondaysEndTimeInMinutes":1020,
               "tuesdaysStartTimeInMinutes":0,"tuesdaysEndTimeInMinutes":0,"wednesdaysStartTimeInMinutes":0,
               "wednesdaysEndTimeInMinutes":0,"thursdaysStartTimeInMinutes":0,"thursdaysEndTimeInMinutes":0,
               "fridaysStartTimeInMinutes":0,"fridaysEndTimeInMinutes":0,"saturdaysStartTimeInMinutes":0,
               "saturdaysEndTimeInMinutes":0,
               "sundaysStartTimeInMinutes":60,"sundaysEndTimeInMinutes":120}]}}}"""

        // The query is parsed without sending any request, and data!! requires the response to
        // carry a data object.
        val data = GetAccessPointsQuery().parse(Buffer().writeUtf8(json)).data!!

        val nodes = data.viewer!!.accessPoints!!.nodes!!
        // The null node is kept, so the list has three entries in the same positions as in the
        // JSON.
        assertEquals(3, nodes.size)
        assertNull(nodes[1])
        val tapkey = nodes[0]!!
        assertEquals("ap1", tapkey.id)
        assertEquals("door", tapkey.iconType)
        // asTapkey is filled for the Tapkey typename and exposes the lock id field as the raw
        // string from the JSON.
        assertEquals("BAASNL/7", tapkey.nearByExploration.asTapkey!!.physicalLockIdBase64)
        assertEquals("Europe/Berlin", tapkey.timezone!!.formatted)
        assertEquals(listOf("p1", "p2"), tapkey.permissionsIds)
        val other = nodes[2]!!
        assertNull(other.displayName)
        assertEquals("BlueId", other.nearByExploration.__typename)
        // For the BlueId typename only __typename is read, and asTapkey stays null.
        assertNull(other.nearByExploration.asTapkey)
        assertNull(other.timezone)

        val permission = data.unitPermissions!!.nodes!!.single()!!
        assertEquals("allow", permission.rule)
        // The per-day minute values pass through as plain Ints, unchanged from the JSON.
        assertEquals(480, permission.mondaysStartTimeInMinutes)
        assertEquals(1020, permission.mondaysEndTimeInMinutes)
        assertEquals(120, permission.sundaysEndTimeInMinutes)
    }

    @Test
    fun requestBodyOmitsUndefinedOptionalVariables() {
        val mutation = RegisterMobileDeviceMutation(
            "device-1", "agent", "pem",
            MobileDeviceAesEncryptionModeEnum.AES_256_CBC, MobileDeviceOperatingSystemEnum.ANDROID,
            blueIdIdentifier = Input.absent(), pushNotificationToken = Input.optional("push-1"),
            appVersion = Input.absent(), operatingSystemVersion = Input.absent(), manufacturer = Input.absent(),
            deviceName = Input.absent(), oauthClientId = Input.absent()
        )

        // composeRequestBody gives the request as bytes, and utf8() turns them into the string
        // Gson parses.
        val body = JsonParser.parseString(mutation.composeRequestBody().utf8()).asJsonObject
        val variables = body.getAsJsonObject("variables")

        assertEquals("RegisterMobileDevice", body.get("operationName").asString)
        // Six keys: the five positional arguments plus pushNotificationToken. The six
        // Input.absent() arguments do not appear at all, not even as null.
        assertEquals(
            setOf("uniqueDeviceIdentifier", "userAgent", "rsaPublicKey", "aesEncryptionMode", "operatingSystem", "pushNotificationToken"),
            variables.keySet()
        )
        // The enum is sent as its raw name.
        assertEquals("AES_256_CBC", variables.get("aesEncryptionMode").asString)
        assertEquals("push-1", variables.get("pushNotificationToken").asString)
    }
}
