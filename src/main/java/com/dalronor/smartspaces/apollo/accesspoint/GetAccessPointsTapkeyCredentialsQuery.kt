/*
 * Declares a GraphQL query with no variables that asks for the viewer's access point domain config
 * and its Tapkey credentials, three encrypted strings, and turns the answer into a chain of nested
 * data classes. Requests are built by handing the query itself to OperationRequestBodyComposer,
 * and every parse overload ends in SimpleOperationResponseParser, which starts at
 * responseFieldMapper and so at Data's invoke. Each nested class's invoke reads its own
 * RESPONSE_FIELDS by index and passes a sub-reader down one level, Viewer to AccessPointDomain to
 * Config to Tapkey to Credentials, while each marshaller writes the same fields back in the same
 * index order. The object at every level is nullable, but each __typename and each credential
 * string is required.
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
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

class GetAccessPointsTapkeyCredentialsQuery :
    Query<GetAccessPointsTapkeyCredentialsQuery.Data, GetAccessPointsTapkeyCredentialsQuery.Data, Operation.Variables> {
  /**
   * With auto-persisted queries a request can name the query by this id instead of sending
   * QUERY_DOCUMENT, so the id must stay in step with the document.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The result type and the wrapped type are both Data, so there is nothing to convert.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * The query takes no arguments, so no variable values are ever sent.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The response parser calls this with the root reader; it goes through Data's invoke operator,
   * which starts the descent into the nested classes.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * The other three parse overloads all end here, so this is the one place that ties the byte
   * stream to this operation and its field mapper.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * The ByteString is written into a fresh okio Buffer so that the source-based overload above can
   * read it.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * The DEFAULT adapters are enough here, because every leaf field in this query is a String and
   * none needs a custom scalar adapter.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * These flags are fixed: the full query text is always sent, and the request is never sent only
   * as a persisted id.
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
   * Lets the caller choose whether to send the query as a persisted id, as full text, or both.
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
   * Root of the response; viewer is null when the server returns no viewer.
   */
  data class Data(
    val viewer: Viewer?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // A null viewer is written as a null field rather than being left out.
      it.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
    }

    companion object {
      /**
       * Index 0 is read in invoke and written in marshaller; the two must keep the same order as
       * this array.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("viewer", "viewer", null, true, null)
      )

      /**
       * The invoke operator makes Data(reader) read like a constructor call; the lambda builds a
       * Viewer from the nested reader for the viewer object.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            viewer = reader.readObject(RESPONSE_FIELDS[0]) { reader0 ->
              Viewer(reader0)
            }
        )
      }
    }
  }

  /**
   * Every level below repeats one pattern: a required __typename plus one nullable child object.
   */
  data class Viewer(
    val __typename: String,
    val accessPointDomain: AccessPointDomain?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], accessPointDomain?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("accessPointDomain", "accessPointDomain", null, true, null)
      )

      /**
       * The !! means a null or missing __typename throws NullPointerException here, even though it
       * is only the type name.
       */
      operator fun invoke(reader: ResponseReader): Viewer {
        return Viewer(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          accessPointDomain = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            AccessPointDomain(reader0)
          }
        )
      }
    }
  }

  /**
   * Holds the config of the viewer's access point domain; config is nullable, just as each object
   * above it is.
   */
  data class AccessPointDomain(
    val __typename: String,
    val config: Config?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], config?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("config", "config", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): AccessPointDomain {
        return AccessPointDomain(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          config = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            Config(reader0)
          }
        )
      }
    }
  }

  /**
   * Leads on to the Tapkey section; a null tapkey leaves credentials unreachable.
   */
  data class Config(
    val __typename: String,
    val tapkey: Tapkey?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], tapkey?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("tapkey", "tapkey", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Config {
        return Config(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          tapkey = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            Tapkey(reader0)
          }
        )
      }
    }
  }

  /**
   * Last wrapper before the credentials; its credentials field is nullable.
   */
  data class Tapkey(
    val __typename: String,
    val credentials: Credentials?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], credentials?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("credentials", "credentials", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Tapkey {
        return Tapkey(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          credentials = reader.readObject(RESPONSE_FIELDS[1]) { reader0 ->
            Credentials(reader0)
          }
        )
      }
    }
  }

  /**
   * All three encrypted strings are required, so a Credentials value always holds a token, an IV
   * and a key together.
   */
  data class Credentials(
    val __typename: String,
    val encryptedAccessToken: String,
    val encryptedCipherIv: String,
    val encryptedCipherKey: String
  ) {
    /**
     * The write order 0 to 3 matches both RESPONSE_FIELDS and the read order in invoke.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], encryptedAccessToken)
      it.writeString(RESPONSE_FIELDS[2], encryptedCipherIv)
      it.writeString(RESPONSE_FIELDS[3], encryptedCipherKey)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("encryptedAccessToken", "encryptedAccessToken", null, false, null),
          ResponseField.forString("encryptedCipherIv", "encryptedCipherIv", null, false, null),
          ResponseField.forString("encryptedCipherKey", "encryptedCipherKey", null, false, null)
      )

      /**
       * If any of the four strings is null, the !! throws from here, so the server cannot hand
       * back partial credentials.
       */
      operator fun invoke(reader: ResponseReader): Credentials {
        return Credentials(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          encryptedAccessToken = reader.readString(RESPONSE_FIELDS[1])!!,
          encryptedCipherIv = reader.readString(RESPONSE_FIELDS[2])!!,
          encryptedCipherKey = reader.readString(RESPONSE_FIELDS[3])!!
        )
      }
    }
  }

  /**
   * These values are shared by every instance, since the query has no per-instance state.
   */
  companion object {
    /**
     * SHA-256 of the minified QUERY_DOCUMENT; regenerate it whenever the document changes.
     */
    val OPERATION_ID: String =
        "3b8f7643b3d96b4200ed6b8031b461150b4e664b4d6f9a87c6a3f754801a865f"

    /**
     * The text is minified once, when the companion is first loaded. Each field named in it must
     * match a name in some nested RESPONSE_FIELDS, or the reader finds nothing for that field.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query GetAccessPointsTapkeyCredentials {\n" +
        "  viewer {\n" +
        "    __typename\n" +
        "    accessPointDomain {\n" +
        "      __typename\n" +
        "      config {\n" +
        "        __typename\n" +
        "        tapkey {\n" +
        "          __typename\n" +
        "          credentials {\n" +
        "            __typename\n" +
        "            encryptedAccessToken\n" +
        "            encryptedCipherIv\n" +
        "            encryptedCipherKey\n" +
        "          }\n" +
        "        }\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}"
    )

    /**
     * Must match the operation name in the header of QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetAccessPointsTapkeyCredentials"
    }
  }
}
