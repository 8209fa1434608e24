/*
 * Declares the IoT GraphQL operations as SimpleOperation subclasses. The device query takes no
 * variables and flattens the devices of every space into one list. The state mutation sends the
 * device id, property and value, and reads back only the device id.
 */
package com.dalronor.smartspaces.apollo.iot

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.dalronor.smartspaces.apollo.SimpleOperation
import com.dalronor.smartspaces.apollo.obj
import com.dalronor.smartspaces.apollo.objects
import com.dalronor.smartspaces.apollo.string
import com.dalronor.smartspaces.sdk.model.IotDevice

/**
 * The IoT devices in the viewer's spaces, with their states.
 */
class GetIotDevicesQuery :
    SimpleOperation<List<IotDevice>?>(
        "query GetIotDevices { viewer { __typename spaces { __typename id " +
            "iotDevices { __typename id name type states { __typename property value } } } } }",
        "GetIotDevices",
        emptyMap(),
        { reader ->
            reader.obj("viewer") { viewer ->
                viewer.objects("spaces") { space ->
                    val spaceId = space.string("id")!!
                    // Each space gives its own list of devices, so the outer objects call gives a
                    // list of lists, and the flatten below merges it into one list. spaceId is
                    // captured from the enclosing space, so every device records the space it was
                    // listed under.
                    space.objects("iotDevices") { device ->
                        val states = device.objects("states") { Pair(it.string("property")!!, it.string("value")) }
                        // toMap keeps the last value when two states share a property. For
                        // example, the pairs (on, 1) and (on, 0) become the map {on=0}. Only id
                        // and property are required; name, type and state values may be null.
                        IotDevice(device.string("id")!!, device.string("name"), device.string("type"), spaceId, states.toMap())
                    }
                }.flatten()
            }
        }
    ), Query<SimpleOperation.Data<List<IotDevice>?>, SimpleOperation.Data<List<IotDevice>?>, Operation.Variables>

/**
 * Sets one state of a device; the answer names the device.
 */
class SetIotDeviceStateMutation(iotDeviceId: String, property: String, value: String) :
    SimpleOperation<String?>(
        "mutation SetIotDeviceState(\$iotDeviceId: ID!, \$property: String!, \$value: String!) { " +
            "setIotDeviceState(iotDeviceId: \$iotDeviceId, property: \$property, value: \$value) { __typename iotDevice { __typename id } } }",
        "SetIotDeviceState",
        mapOf("iotDeviceId" to iotDeviceId, "property" to property, "value" to value),
        { reader -> reader.obj("setIotDeviceState") { it.obj("iotDevice") { device -> device.string("id") } } }
    ), Mutation<SimpleOperation.Data<String?>, SimpleOperation.Data<String?>, Operation.Variables>
