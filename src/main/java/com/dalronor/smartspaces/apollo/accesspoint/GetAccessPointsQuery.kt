/*
 * Describes one fixed GraphQL query without variables that fetches the viewer's access points and
 * the unit permissions in one request. The nested data classes mirror the response shape. Each has
 * a RESPONSE_FIELDS table, an invoke that reads a ResponseReader field by field in table order,
 * and a marshaller that writes the same fields back in the same order. Apollo calls
 * responseFieldMapper to build Data from an answer, and the parse and composeRequestBody methods
 * for transport. Each of those delegates to Apollo's shared helpers.
 */
package com.dalronor.smartspaces.apollo.accesspoint

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.dalronor.smartspaces.apollo.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Holds no state of its own: every instance returns the same document, id and name from the
 * companion, so instances are interchangeable.
 */
class GetAccessPointsQuery :
    Query<GetAccessPointsQuery.Data, GetAccessPointsQuery.Data, Operation.Variables> {
  /**
   * Returns the stored constant rather than hashing queryDocument on each call, as SimpleOperation
   * does.
   */
  override fun operationId(): String = OPERATION_ID

  /**
   * Already minified once, when the companion was initialized.
   */
  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the raw and the wrapped type, so it is passed through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The query takes no arguments, so the request carries an empty variables map.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Apollo hands the reader of the answer's data object here; Data.invoke reads viewer and
   * unitPermissions from it.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Reads the JSON answer through the field mapper above; any IOException comes from reading
   * source.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a fresh buffer and parses that, so both input kinds share one parser
   * path.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses Apollo's default scalar adapters, with no custom adapters registered.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always sends the full document and never relies on automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString = composeRequestBody(DEFAULT)

  /**
   * The caller chooses whether the document is included and whether automatic persisted queries
   * are used.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Root of the answer. Both parts are nullable, so a missing viewer or unitPermissions gives null
   * instead of failing the read.
   */
  data class Data(
    val viewer: Viewer?,
    val unitPermissions: UnitPermissions?
  ) : Operation.Data {
    // Writes the fields in RESPONSE_FIELDS order; a null child writes null for its field.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
      it.writeObject(RESPONSE_FIELDS[1], unitPermissions?.marshaller())
    }

    companion object {
      /**
       * In this and every nested type, invoke and marshaller use these entries by index.
       * Reordering an array without updating both makes them read and write the wrong fields.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("viewer", "viewer", null, true, null),
          ResponseField.forObject("unitPermissions", "unitPermissions", null, true, null)
      )

      /**
       * Called from responseFieldMapper; readObject runs the lambda only for a non-null object and
       * otherwise gives null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            viewer = reader.readObject(RESPONSE_FIELDS[0]) { reader0 ->
              Viewer(reader0)
            },
            unitPermissions = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
              UnitPermissions(reader0)
            }
        )
      }
    }
  }

  /**
   * Only the access points are selected under the viewer, next to its __typename.
   */
  data class Viewer(
    val __typename: String,
    val accessPoints: AccessPoints?
  ) {
    /**
     * The same field order as RESPONSE_FIELDS below: __typename first, then the access points
     * object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], accessPoints?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("accessPoints", "accessPoints", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Viewer {
        // __typename is declared non-null, so an answer without it throws at the !!.
        return Viewer(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          accessPoints = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            AccessPoints(reader0)
          }
        )
      }
    }
  }

  /**
   * Both the nodes list and each entry in it may be null.
   */
  data class AccessPoints(
    val __typename: String,
    val nodes: List<Node?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // A null list writes null, and a null entry is written as a null object.
      it.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AccessPoints {
        return AccessPoints(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          nodes = reader.readList<Node>(RESPONSE_FIELDS[1]) { reader0 ->
            reader0.readObject<Node> { reader1 ->
              Node(reader1)
            }
          }
        )
      }
    }
  }

  /**
   * One access point. id, iconType, nearByExploration and permissionsIds are required; displayName
   * and timezone may be null.
   */
  data class Node(
    val __typename: String,
    val id: String,
    val displayName: String?,
    val iconType: String,
    val nearByExploration: NearByExploration,
    val timezone: Timezone?,
    val permissionsIds: List<String>
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // The cast holds only because entry 1 is built with forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeString(RESPONSE_FIELDS[2], displayName)
      it.writeString(RESPONSE_FIELDS[3], iconType)
      it.writeObject(RESPONSE_FIELDS[4], nearByExploration.marshaller())
      it.writeObject(RESPONSE_FIELDS[5], timezone?.marshaller())
      it.writeList(RESPONSE_FIELDS[6], permissionsIds) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeCustom(CustomType.ID, it) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("displayName", "displayName", null, true, null),
          ResponseField.forString("iconType", "iconType", null, false, null),
          ResponseField.forObject("nearByExploration", "nearByExploration", null, false, null),
          ResponseField.forObject("timezone", "timezone", null, true, null),
          ResponseField.forList("permissionsIds", "permissionsIds", null, false, null)
      )

      /**
       * A required field missing from the answer throws at its !!, while this node is read. A null
       * permissionsIds list, or a null id inside it, also throws.
       */
      operator fun invoke(reader: ResponseReader): Node {
        return Node(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          displayName = reader.readString(RESPONSE_FIELDS[2]),
          iconType = reader.readString(RESPONSE_FIELDS[3])!!,
          nearByExploration = reader.readObject(RESPONSE_FIELDS[4]) { reader0 ->
            NearByExploration(reader0)
          }!!,
          timezone = reader.readObject(RESPONSE_FIELDS[5]) { reader0 ->
            Timezone(reader0)
          },
          permissionsIds = reader.readList<String>(RESPONSE_FIELDS[6]) { reader0 ->
            reader0.readCustomType<String>(CustomType.ID)
          }!!.map { it!! }
        )
      }
    }
  }

  /**
   * asTapkey is set only when __typename is "Tapkey"; any other exploration kind leaves it null.
   */
  data class NearByExploration(
    val __typename: String,
    val asTapkey: AsTapkey?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment's fields are written into this same object, not under a key of their own.
      it.writeFragment(asTapkey?.marshaller())
    }

    companion object {
      /**
       * Entry 1 reuses the __typename key for a conditional fragment carrying a type condition;
       * its fields live in this same object.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
            ResponseField.Condition.typeCondition(arrayOf("Tapkey"))
          ))
      )

      /**
       * readFragment passes a reader over this same object, so AsTapkey reads __typename and
       * physicalLockIdBase64 from it as well.
       */
      operator fun invoke(reader: ResponseReader): NearByExploration {
        return NearByExploration(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          asTapkey = reader.readFragment(RESPONSE_FIELDS[1]) { reader0 ->
            AsTapkey(reader0)
          }
        )
      }
    }
  }

  /**
   * Both fields are required; within a matching fragment, a missing physicalLockIdBase64 throws at
   * its !!.
   */
  data class AsTapkey(
    val __typename: String,
    val physicalLockIdBase64: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], physicalLockIdBase64)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("physicalLockIdBase64", "physicalLockIdBase64", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsTapkey {
        return AsTapkey(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          physicalLockIdBase64 = reader.readString(RESPONSE_FIELDS[1])!!
        )
      }
    }
  }

  /**
   * Only the formatted text is selected, and it may be null even when the timezone object is
   * present.
   */
  data class Timezone(
    val __typename: String,
    val formatted: String?
  ) {
    /**
     * formatted may be null and is then written as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], formatted)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("formatted", "formatted", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Timezone {
        return Timezone(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          formatted = reader.readString(RESPONSE_FIELDS[1])
        )
      }
    }
  }

  /**
   * Sits beside viewer at the root of the answer, not under it. As with AccessPoints, the list and
   * its entries may be null.
   */
  data class UnitPermissions(
    val __typename: String,
    val nodes: List<Node1?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeList(RESPONSE_FIELDS[1], nodes) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("nodes", "nodes", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): UnitPermissions {
        return UnitPermissions(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          nodes = reader.readList<Node1>(RESPONSE_FIELDS[1]) { reader0 ->
            reader0.readObject<Node1> { reader1 ->
              Node1(reader1)
            }
          }
        )
      }
    }
  }

  /**
   * One unit permission. rule is "allow" or "deny"; each day has a start and end minute of the day.
   */
  data class Node1(
    val __typename: String,
    val id: String,
    val rule: String,
    val mondaysStartTimeInMinutes: Int,
    val mondaysEndTimeInMinutes: Int,
    val tuesdaysStartTimeInMinutes: Int,
    val tuesdaysEndTimeInMinutes: Int,
    val wednesdaysStartTimeInMinutes: Int,
    val wednesdaysEndTimeInMinutes: Int,
    val thursdaysStartTimeInMinutes: Int,
    val thursdaysEndTimeInMinutes: Int,
    val fridaysStartTimeInMinutes: Int,
    val fridaysEndTimeInMinutes: Int,
    val saturdaysStartTimeInMinutes: Int,
    val saturdaysEndTimeInMinutes: Int,
    val sundaysStartTimeInMinutes: Int,
    val sundaysEndTimeInMinutes: Int
  ) {
    /**
     * Writes seventeen fields by fixed index. Indices 3 to 16 are the fourteen day bounds, from
     * Monday to Sunday, as start and end pairs.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeString(RESPONSE_FIELDS[2], rule)
      it.writeInt(RESPONSE_FIELDS[3], mondaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[4], mondaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[5], tuesdaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[6], tuesdaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[7], wednesdaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[8], wednesdaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[9], thursdaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[10], thursdaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[11], fridaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[12], fridaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[13], saturdaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[14], saturdaysEndTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[15], sundaysStartTimeInMinutes)
      it.writeInt(RESPONSE_FIELDS[16], sundaysEndTimeInMinutes)
    }

    companion object {
      /**
       * All fourteen day bounds are declared non-null, so an answer missing any of them throws in
       * invoke.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
          ResponseField.forString("rule", "rule", null, false, null),
          ResponseField.forInt("mondaysStartTimeInMinutes", "mondaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("mondaysEndTimeInMinutes", "mondaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("tuesdaysStartTimeInMinutes", "tuesdaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("tuesdaysEndTimeInMinutes", "tuesdaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("wednesdaysStartTimeInMinutes", "wednesdaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("wednesdaysEndTimeInMinutes", "wednesdaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("thursdaysStartTimeInMinutes", "thursdaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("thursdaysEndTimeInMinutes", "thursdaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("fridaysStartTimeInMinutes", "fridaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("fridaysEndTimeInMinutes", "fridaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("saturdaysStartTimeInMinutes", "saturdaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("saturdaysEndTimeInMinutes", "saturdaysEndTimeInMinutes", null, false, null),
          ResponseField.forInt("sundaysStartTimeInMinutes", "sundaysStartTimeInMinutes", null, false, null),
          ResponseField.forInt("sundaysEndTimeInMinutes", "sundaysEndTimeInMinutes", null, false, null)
      )

      /**
       * Reads the bounds as plain Ints with no range or order check, so an end before its start is
       * kept as given.
       */
      operator fun invoke(reader: ResponseReader): Node1 {
        return Node1(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          rule = reader.readString(RESPONSE_FIELDS[2])!!,
          mondaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[3])!!,
          mondaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[4])!!,
          tuesdaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[5])!!,
          tuesdaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[6])!!,
          wednesdaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[7])!!,
          wednesdaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[8])!!,
          thursdaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[9])!!,
          thursdaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[10])!!,
          fridaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[11])!!,
          fridaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[12])!!,
          saturdaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[13])!!,
          saturdaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[14])!!,
          sundaysStartTimeInMinutes = reader.readInt(RESPONSE_FIELDS[15])!!,
          sundaysEndTimeInMinutes = reader.readInt(RESPONSE_FIELDS[16])!!
        )
      }
    }
  }

  /**
   * Initialized once per process and shared by every instance.
   */
  companion object {
    /**
     * SHA-256 of the minified QUERY_DOCUMENT; regenerate it whenever the document changes.
     */
    val OPERATION_ID: String =
        "5f7852ea559fd28be2a500657f0e81250ef77d8176dfa3203eccabb11c5ea453"

    /**
     * Each field selected here needs a matching RESPONSE_FIELDS entry in the type that reads it. A
     * field added here without one is requested but never read.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query GetAccessPoints {\n" +
        "  viewer {\n" +
        "    __typename\n" +
        "    accessPoints {\n" +
        "      __typename\n" +
        "      nodes {\n" +
        "        __typename\n" +
        "        id\n" +
        "        displayName\n" +
        "        iconType\n" +
        "        nearByExploration {\n" +
        "          __typename\n" +
        "          ... on Tapkey {\n" +
        "            physicalLockIdBase64\n" +
        "          }\n" +
        "        }\n" +
        "        timezone {\n" +
        "          __typename\n" +
        "          formatted\n" +
        "        }\n" +
        "        permissionsIds\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "  unitPermissions {\n" +
        "    __typename\n" +
        "    nodes {\n" +
        "      __typename\n" +
        "      id\n" +
        "      rule\n" +
        "      mondaysStartTimeInMinutes\n" +
        "      mondaysEndTimeInMinutes\n" +
        "      tuesdaysStartTimeInMinutes\n" +
        "      tuesdaysEndTimeInMinutes\n" +
        "      wednesdaysStartTimeInMinutes\n" +
        "      wednesdaysEndTimeInMinutes\n" +
        "      thursdaysStartTimeInMinutes\n" +
        "      thursdaysEndTimeInMinutes\n" +
        "      fridaysStartTimeInMinutes\n" +
        "      fridaysEndTimeInMinutes\n" +
        "      saturdaysStartTimeInMinutes\n" +
        "      saturdaysEndTimeInMinutes\n" +
        "      sundaysStartTimeInMinutes\n" +
        "      sundaysEndTimeInMinutes\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * One name object shared by every instance, unlike SimpleOperation, which makes one per
     * operation object.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetAccessPoints"
    }
  }
}
