/*
 * Sends the GraphQL mutation that registers a mobile device and turns the server's reply into
 * typed Kotlin objects. The mutation holds five required arguments and seven optional ones wrapped
 * in Input. Its variables object exposes them two ways: as a map and as a marshaller that writes
 * them into the request body. composeRequestBody joins the minified query document with those
 * variables. The parse overloads hand the reply to SimpleOperationResponseParser, which uses
 * responseFieldMapper to build Data, then ViewerRegisterMobileDevice, then MobileDevice through
 * their companion invoke functions. Each of these reads and writes its fields by index into its
 * own RESPONSE_FIELDS array.
 */
package com.dalronor.smartspaces.apollo.device

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.dalronor.smartspaces.apollo.type.CustomType
import com.dalronor.smartspaces.apollo.type.MobileDeviceAesEncryptionModeEnum
import com.dalronor.smartspaces.apollo.type.MobileDeviceOperatingSystemEnum
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The first five properties are always sent. Each Input property is sent only when defined: an
 * Input that is defined but holds null is still sent, as null, while an absent one is left out
 * entirely.
 */
data class RegisterMobileDeviceMutation(
    val uniqueDeviceIdentifier: kotlin.String,
    val userAgent: kotlin.String,
    val rsaPublicKey: kotlin.String,
    val aesEncryptionMode: MobileDeviceAesEncryptionModeEnum,
    val operatingSystem: MobileDeviceOperatingSystemEnum,
    val blueIdIdentifier: Input<kotlin.String>,
    val pushNotificationToken: Input<kotlin.String>,
    val appVersion: Input<kotlin.String>,
    val operatingSystemVersion: Input<kotlin.String>,
    val manufacturer: Input<kotlin.String>,
    val deviceName: Input<kotlin.String>,
    val oauthClientId: Input<kotlin.String>
) : Mutation<RegisterMobileDeviceMutation.Data, RegisterMobileDeviceMutation.Data, Operation.Variables> {
  /**
   * Returns the fixed companion constant, so every instance reports the same identifier whatever
   * its arguments are.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Both type parameters are Data, so the parsed data is passed back unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  @Transient
  private val variables = object : Operation.Variables() {
    // Builds a new map on each call, with 5 to 12 entries. For example, if only appVersion is
    // defined among the optionals, the map holds 6 keys.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["uniqueDeviceIdentifier"] = uniqueDeviceIdentifier
      result["userAgent"] = userAgent
      result["rsaPublicKey"] = rsaPublicKey
      // Enum values go into the map as enum objects, whereas the marshaller below writes their
      // rawValue strings.
      result["aesEncryptionMode"] = aesEncryptionMode
      result["operatingSystem"] = operatingSystem
      // Each optional key is added only when its Input is defined, so an absent argument is not
      // sent at all rather than sent as null.
      if (blueIdIdentifier.defined) {
        result["blueIdIdentifier"] = blueIdIdentifier.value
      }
      if (pushNotificationToken.defined) {
        result["pushNotificationToken"] = pushNotificationToken.value
      }
      if (appVersion.defined) {
        result["appVersion"] = appVersion.value
      }
      if (operatingSystemVersion.defined) {
        result["operatingSystemVersion"] = operatingSystemVersion.value
      }
      if (manufacturer.defined) {
        result["manufacturer"] = manufacturer.value
      }
      if (deviceName.defined) {
        result["deviceName"] = deviceName.value
      }
      if (oauthClientId.defined) {
        result["oauthClientId"] = oauthClientId.value
      }
      return result
    }

    // Writes the same keys in the same order as valueMap. Both functions must be edited together
    // when an argument is added or renamed.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      writer.writeString("uniqueDeviceIdentifier", uniqueDeviceIdentifier)
      writer.writeString("userAgent", userAgent)
      writer.writeString("rsaPublicKey", rsaPublicKey)
      // Enums must go out as their rawValue strings because the writer is only given strings here.
      writer.writeString("aesEncryptionMode", aesEncryptionMode.rawValue)
      writer.writeString("operatingSystem", operatingSystem.rawValue)
      if (blueIdIdentifier.defined) {
        writer.writeString("blueIdIdentifier", blueIdIdentifier.value)
      }
      if (pushNotificationToken.defined) {
        writer.writeString("pushNotificationToken", pushNotificationToken.value)
      }
      if (appVersion.defined) {
        writer.writeString("appVersion", appVersion.value)
      }
      if (operatingSystemVersion.defined) {
        writer.writeString("operatingSystemVersion", operatingSystemVersion.value)
      }
      if (manufacturer.defined) {
        writer.writeString("manufacturer", manufacturer.value)
      }
      if (deviceName.defined) {
        writer.writeString("deviceName", deviceName.value)
      }
      if (oauthClientId.defined) {
        writer.writeString("oauthClientId", oauthClientId.value)
      }
    }
  }

  /**
   * Returns the single cached variables object, not a new one per call.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * The parser calls this with the root reader, so Data's companion invoke is the entry point for
   * building the whole result tree.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * This is the overload that does the work; the other three parse overloads all end up here.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Wraps the bytes in an okio Buffer so the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Uses the default scalar adapters, which are the ones that convert the ID custom scalar read in
   * MobileDevice.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always embeds the full query document and turns off automatic persisted queries.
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
   * Lets the caller choose whether to use persisted queries and whether to embed the document, for
   * example sending only the operation id.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString {
    return OperationRequestBodyComposer.compose(
        operation = this,
        autoPersistQueries = autoPersistQueries,
        withQueryDocument = withQueryDocument,
        scalarTypeAdapters = scalarTypeAdapters
    )
  }

  /**
   * The root field is nullable, declared by the true flag in RESPONSE_FIELDS, so a null reply
   * leaves viewerRegisterMobileDevice null instead of throwing.
   */
  data class Data(
    val viewerRegisterMobileDevice: ViewerRegisterMobileDevice?
  ) : Operation.Data {
    /**
     * When the field is null, a null marshaller is passed, which writes the object as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], viewerRegisterMobileDevice?.marshaller())
    }

    companion object {
      /**
       * Argument keys use the server's spelling from the query document, such as blueidIdentifier
       * and pushNotificationsToken. Each entry points back to the variable name used in valueMap.
       * A renamed variable must be changed in both places.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject(
              "viewerRegisterMobileDevice",
              "viewerRegisterMobileDevice",
              mapOf<String, Any>(
                  "uniqueDeviceIdentifier" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "uniqueDeviceIdentifier"),
                  "userAgent" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "userAgent"),
                  "rsaPublicKey" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "rsaPublicKey"),
                  "aesEncryptionMode" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "aesEncryptionMode"),
                  "operatingSystem" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "operatingSystem"),
                  "blueidIdentifier" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "blueIdIdentifier"),
                  "pushNotificationsToken" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "pushNotificationToken"),
                  "appVersion" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "appVersion"),
                  "operatingSystemVersion" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "operatingSystemVersion"),
                  "manufacturer" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "manufacturer"),
                  "deviceName" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "deviceName"),
                  "oauthClientId" to mapOf<String, Any>(
                      "kind" to "Variable",
                      "variableName" to "oauthClientId")),
              true, null)
      )

      /**
       * Reads the one root field and builds the nested object from the child reader passed to the
       * lambda.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            viewerRegisterMobileDevice = reader.readObject(RESPONSE_FIELDS[0]) { reader0 ->
              ViewerRegisterMobileDevice(reader0)
            }
        )
      }
    }
  }

  /**
   * Holds the mutation's payload; both of its fields are declared non-nullable.
   */
  data class ViewerRegisterMobileDevice(
    val __typename: String,
    val mobileDevice: MobileDevice
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // Write order and indices match RESPONSE_FIELDS: index 0 is __typename and index 1 is
      // mobileDevice.
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], mobileDevice.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("mobileDevice", "mobileDevice", null, false, null)
      )

      /**
       * The !! operators throw NullPointerException if the reply lacks __typename or mobileDevice,
       * because both fields are declared non-nullable.
       */
      operator fun invoke(reader: ResponseReader): ViewerRegisterMobileDevice {
        return ViewerRegisterMobileDevice(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          mobileDevice = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            MobileDevice(reader0)
          }!!
        )
      }
    }
  }

  /**
   * Holds the registered device, of which only __typename and id are requested.
   */
  data class MobileDevice(
    val __typename: String,
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // writeCustom only accepts a CustomTypeField. The cast holds because index 1 is built with
      // forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField,
          id)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      /**
       * readCustomType converts the ID scalar to String through the adapters given to parse. A
       * missing id fails at the !!.
       */
      operator fun invoke(reader: ResponseReader): MobileDevice {
        return MobileDevice(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        )
      }
    }
  }

  companion object {
    /**
     * Fixed identifier returned by operationId(), shared by all instances.
     */
    val OPERATION_ID: String =
        "f65ebdfe0baead9e421618d0d398d9b2a9c58bfb13fd7147f657fb0ebb2b189e"

    /**
     * Minified once when the companion is initialised. The backslash-dollar sequences are Kotlin
     * escapes that keep the GraphQL variables literal. The selection set must match the three
     * RESPONSE_FIELDS arrays: the root field, then __typename and mobileDevice, then __typename
     * and id.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation RegisterMobileDevice(\$uniqueDeviceIdentifier: String!, \$userAgent: String!, " +
        "\$rsaPublicKey: String!, \$aesEncryptionMode: MobileDeviceAesEncryptionModeEnum!, " +
        "\$operatingSystem: MobileDeviceOperatingSystemEnum!, \$blueIdIdentifier: String, " +
        "\$pushNotificationToken: String, \$appVersion: String, \$operatingSystemVersion: String, " +
        "\$manufacturer: String, \$deviceName: String, \$oauthClientId: String) {\n" +
        "  viewerRegisterMobileDevice(uniqueDeviceIdentifier: \$uniqueDeviceIdentifier, " +
        "userAgent: \$userAgent, rsaPublicKey: \$rsaPublicKey, aesEncryptionMode: \$aesEncryptionMode, " +
        "operatingSystem: \$operatingSystem, blueidIdentifier: \$blueIdIdentifier, " +
        "pushNotificationsToken: \$pushNotificationToken, appVersion: \$appVersion, " +
        "operatingSystemVersion: \$operatingSystemVersion, manufacturer: \$manufacturer, " +
        "deviceName: \$deviceName, oauthClientId: \$oauthClientId) {\n" +
        "    __typename\n" + "    mobileDevice {\n" + "      __typename\n" +
        "      id\n" + "    }\n" + "  }\n" + "}"
    )

    /**
     * Returns the same name that the mutation declares in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "RegisterMobileDevice"
    }
  }
}
