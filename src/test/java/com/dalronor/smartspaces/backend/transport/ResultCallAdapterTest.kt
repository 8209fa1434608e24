/*
 * Checks how the REST service from Transport.createService turns HTTP answers into Result values
 * without any network. An OkHttp interceptor builds each response from a status code and a body.
 * An error status with a JSON:API errors body becomes Result.Error holding a BackendException. A
 * 2xx answer becomes Result.Success with the parsed body, and a 204 with an empty body becomes
 * Success(Unit).
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.ChangePassword
import com.dalronor.smartspaces.backend.model.LoginData
import com.dalronor.smartspaces.exception.BackendException
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.dsl.koinApplication

class ResultCallAdapterTest {

    // Every call is answered by this interceptor; nothing goes to the network.
    private fun restApi(code: Int, body: String): RestApi {
        // The interceptor never calls chain.proceed, so the service only ever sees the built
        // response. The request is attached so that the response belongs to the call that made it.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("Status $code")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // The handler gets the Koin container of an empty koinApplication, with no modules loaded.
        val handler = ResponseErrorHandler(Gson(), koinApplication().koin)
        return Transport.createService(client, "http://backend.test/".toHttpUrl(), handler)
    }

    private val login = LoginData("anna", "secret", "client")

    @Test
    fun httpErrorWithJsonApiBodyBecomesBackendException() = runBlocking {
        val body = """{"errors":[{"status":"401","title":"invalid_grant","detail":"credentials not accepted"}]}"""

        val result = restApi(401, body).usernamePasswordLogin(login)

        val exception = (result as Result.Error).throwable as BackendException
        assertEquals(401, exception.httpStatusCode)
        assertEquals("credentials not accepted", exception.detail)
        // The message joins the status, the title and the detail: 401, invalid_grant and
        // "credentials not accepted" give exactly this string.
        assertEquals("HTTP 401 invalid_grant: credentials not accepted", exception.message)
    }

    @Test
    fun successGivesTheBodyAndNoContentGivesUnit() = runBlocking {
        val token = restApi(200, """{"access_token":"a1","refresh_token":"r1","expires_in":60,"created_at":1}""")
            .usernamePasswordLogin(login)
        // A 204 with an empty body leaves nothing to parse, and the call still has to succeed.
        val changed = restApi(204, "").changePassword(ChangePassword("old", "new"))

        assertEquals("r1", (token as Result.Success).data.refreshToken)
        assertEquals(Unit, (changed as Result.Success).data)
    }
}
