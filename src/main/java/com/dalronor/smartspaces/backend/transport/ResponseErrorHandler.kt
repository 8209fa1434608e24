package com.dalronor.smartspaces.backend.transport

import com.apollographql.apollo.api.Error
import com.dalronor.smartspaces.exception.BackendException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.net.HttpURLConnection
import org.koin.core.Koin
import payload.Payload

/**
 * Turns a failed backend answer into a BackendException. The backend reports errors as a JSON:API
 * document {"errors":[{"status","title","detail"}]}; the first error's title is taken, the details
 * of all errors are joined. Without such a body the HTTP status line is used.
 *
 * [gson] also reads and writes the REST bodies (see Transport.createService).
 */
class ResponseErrorHandler(val gson: Gson, @Suppress("UNUSED_PARAMETER") koin: Koin) {

    fun toException(response: retrofit2.Response<*>): BackendException =
        toException(response.code(), response.message(), response.errorBody()?.string())

    fun toException(httpStatusCode: Int, httpMessage: String, body: String?): BackendException {
        val errors = body?.let { parseErrors(it) }.orEmpty()
        val title = errors.firstNotNullOfOrNull { it.title } ?: httpMessage.ifEmpty { "HTTP $httpStatusCode" }
        val detail = errors.mapNotNull { it.detail }.joinToString("; ")
        val message = "HTTP $httpStatusCode $title" + if (detail.isEmpty()) "" else ": $detail"
        return BackendException(message, title, detail, httpStatusCode)
    }

    /**
     * Errors a GraphQL answer carried next to (or instead of) its data; the HTTP status was 200.
     */
    fun toException(errors: List<Error>): BackendException {
        val detail = errors.joinToString("; ") { it.message }
        return BackendException("GraphQL error: $detail", "GraphQL error", detail, HttpURLConnection.HTTP_OK)
    }

    // A body that is no JSON:API error document (an HTML error page, say) gives no errors.
    private fun parseErrors(body: String): List<Payload.Error> = try {
        gson.fromJson(body, ErrorDocument::class.java)?.errors.orEmpty()
    } catch (e: JsonParseException) {
        emptyList()
    }

    private class ErrorDocument(@SerializedName("errors") val errors: List<Payload.Error>?)
}
