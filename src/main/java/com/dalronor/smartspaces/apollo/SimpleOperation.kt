package com.dalronor.smartspaces.apollo

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.ScalarTypeAdapters.Companion.DEFAULT
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/**
 * What the hand-written booking, unit and IoT operations share: the minified document with its
 * SHA-256 as operation id, String and Int variables (null ones are not sent), parsing and the
 * request body. [read] reads the answer's data into [SimpleOperation.Data].
 */
abstract class SimpleOperation<T>(
    document: String,
    name: String,
    private val variables: Map<String, Any?>,
    private val read: (ResponseReader) -> T
) : Operation<SimpleOperation.Data<T>, SimpleOperation.Data<T>, Operation.Variables> {

    private val document = QueryDocumentMinifier.minify(document)

    /**
     * Only read from answers; these operations' data is never written back (no optimistic update
     * or cache write uses it), so there is nothing to marshal.
     */
    class Data<T>(val value: T) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller {}
    }

    override fun queryDocument(): String = document

    override fun operationId(): String = document.encodeUtf8().sha256().hex()

    // One object per operation: Apollo's call tracker keys running calls by it.
    private val operationName = object : OperationName {
        override fun name(): String = name
    }

    override fun name(): OperationName = operationName

    override fun wrapData(data: Data<T>?): Data<T>? = data

    override fun responseFieldMapper(): ResponseFieldMapper<Data<T>> = ResponseFieldMapper { Data(read(it)) }

    override fun variables(): Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> = variables.filterValues { it != null }

        override fun marshaller() = InputFieldMarshaller { writer ->
            valueMap().forEach { (key, value) -> if (value is Int) writer.writeInt(key, value) else writer.writeString(key, value.toString()) }
        }
    }

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data<T>> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data<T>> =
        parse(Buffer().write(byteString), scalarTypeAdapters)

    override fun parse(source: BufferedSource): Response<Data<T>> = parse(source, DEFAULT)

    override fun parse(byteString: ByteString): Response<Data<T>> = parse(byteString, DEFAULT)

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
        composeRequestBody(false, true, scalarTypeAdapters)

    override fun composeRequestBody(): ByteString = composeRequestBody(DEFAULT)

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
}

// Readers of the answer's fields, all nullable as far as the reader goes.

fun ResponseReader.string(name: String): String? = readString(ResponseField.forString(name, name, null, true, null))

fun ResponseReader.int(name: String): Int? = readInt(ResponseField.forInt(name, name, null, true, null))

fun ResponseReader.boolean(name: String): Boolean? = readBoolean(ResponseField.forBoolean(name, name, null, true, null))

// Wrapped in a list, as readObject takes only non-null results and read may give null.
fun <T> ResponseReader.obj(name: String, read: (ResponseReader) -> T): T? =
    readObject(ResponseField.forObject(name, name, null, true, null)) { listOf(read(it)) }?.first()

fun <T : Any> ResponseReader.objects(name: String, read: (ResponseReader) -> T): List<T> =
    readList(ResponseField.forList(name, name, null, true, null)) { item -> item.readObject(read) }.orEmpty().filterNotNull()

/**
 * A connection's nodes with its page info, as "nodes { ... } pageInfo { hasNextPage endCursor }".
 */
class Page<T>(val nodes: List<T>, val hasNextPage: Boolean, val endCursor: String?)

fun <T : Any> ResponseReader.page(read: (ResponseReader) -> T): Page<T> {
    val info = obj("pageInfo") { Pair(it.boolean("hasNextPage") ?: false, it.string("endCursor")) }
    return Page(objects("nodes", read), info?.first ?: false, info?.second)
}
