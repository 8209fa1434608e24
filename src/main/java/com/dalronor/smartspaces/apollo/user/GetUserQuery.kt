/*
 * An Apollo query, with no variables, that fetches the viewer's __typename and id. The parse
 * overloads all end in SimpleOperationResponseParser, which builds Data through
 * responseFieldMapper. Data's invoke then reads viewer through Viewer's invoke. Each marshaller
 * goes the other way and writes the same fields back out. Data and Viewer each keep a
 * RESPONSE_FIELDS array and index it by position in both directions, so a change to an array's
 * order must be matched in that class's invoke and marshaller. Request bodies are built by
 * OperationRequestBodyComposer from the minified document.
 */
package com.dalronor.smartspaces.apollo.user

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

class GetUserQuery :
    Query<GetUserQuery.Data, GetUserQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Data serves as both the operation data and the wrapped result, so it is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

  /**
   * Reads the JSON answer with this operation's responseFieldMapper. The given adapters convert
   * custom scalars such as ID.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into an okio Buffer, so that the BufferedSource overload does the parsing.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * Without adapters, the DEFAULT ones are used.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<Data> = parse(source, DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<Data> = parse(byteString, DEFAULT)

  /**
   * Always sends the full document and never the persisted-query form. The three-argument overload
   * lets the caller choose both.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
          operation = this,
          autoPersistQueries = false,
          withQueryDocument = true,
          scalarTypeAdapters = scalarTypeAdapters
      )

  override fun composeRequestBody(): ByteString = composeRequestBody(DEFAULT)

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

  data class Data(
    val viewer: Viewer?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      // When viewer is null, null is written in place of a nested object.
      it.writeObject(RESPONSE_FIELDS[0], viewer?.marshaller())
    }

    companion object {
      /**
       * The fourth argument marks viewer as optional. A null viewer in the answer therefore gives
       * Data(null) instead of a parse error.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("viewer", "viewer", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            viewer = reader.readObject(RESPONSE_FIELDS[0]) { reader0 ->
              Viewer(reader0)
            }
        )
      }
    }
  }

  data class Viewer(
    val __typename: String,
    val id: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // id is an ID custom scalar, so it is written through a CustomTypeField. The cast holds
      // because index 1 was built with forCustomType.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
    }

    companion object {
      /**
       * Both fields are required, and invoke asserts them with !!. An answer without __typename or
       * id therefore throws.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
      )

      operator fun invoke(reader: ResponseReader): Viewer {
        return Viewer(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        )
      }
    }
  }

  companion object {
    /**
     * SHA-256 of the minified QUERY_DOCUMENT; regenerate it whenever the document changes.
     */
    val OPERATION_ID: String =
        "f3fff5ddb0cdfc13d8488fd16fb98435e466fa83c39dab2923dccedc5c102e86"

    /**
     * Minified once when the companion is initialised, so queryDocument returns the same compact
     * string on every call.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "query GetUser {\n" + "  viewer {\n" + "    __typename\n" + "    id\n" + "  }\n" + "}"
    )

    private val OPERATION_NAME: OperationName = object : OperationName {
      // Must match the name in the query document's header.
      override fun name(): String = "GetUser"
    }
  }
}
