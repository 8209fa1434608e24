/*
 * Declares the backend's REST calls for Retrofit in two styles. Suspend functions return Result
 * through ResultCallAdapterFactory, so they do not throw on HTTP or network errors. Functions that
 * return Call are run by the caller; the Payload-typed ones are what ObservableRetrofitCallFactory
 * takes to share an answer per request.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.BlueIdOpenStatus
import com.dalronor.smartspaces.backend.model.ChangePassword
import com.dalronor.smartspaces.backend.model.ExternalToken
import com.dalronor.smartspaces.backend.model.LoginData
import com.dalronor.smartspaces.backend.model.RefreshToken
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.units.BeUnit
import payload.Payload
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The backend's REST calls, relative to the base URL. Every call but the token grants carries
 * "Authorization: Bearer <access_token>" (added by AuthTokenInterceptor). Errors come as a JSON:API
 * error document.
 */
interface RestApi {

    /**
     * The three token grants post to the same path; only the body type tells them apart, here
     * LoginData.
     */
    @POST("oauth/token")
    suspend fun usernamePasswordLogin(@Body loginData: LoginData): Result<AuthToken>

    /**
     * Same endpoint, with an ExternalToken body.
     */
    @POST("oauth/token")
    suspend fun oAuthLogin(@Body externalToken: ExternalToken): Result<AuthToken>

    /**
     * Same endpoint, with a RefreshToken body.
     */
    @POST("oauth/token")
    suspend fun exchangeToken(@Body refreshToken: RefreshToken): Result<AuthToken>

    /**
     * The user with its settings.
     */
    @GET("me")
    fun user(): Call<Payload<User>>

    /**
     * Result<Unit>: ResultCall turns a bodiless success into Success(Unit).
     */
    @PUT("me/password")
    suspend fun changePassword(@Body changePassword: ChangePassword): Result<Unit>

    /**
     * The user's bookings that have not ended.
     */
    @GET("me/bookings")
    fun myBookings(): Call<Payload<List<BeBooking>>>

    /**
     * Sends and receives a document wrapping a single booking, unlike the list that myBookings
     * returns.
     */
    @POST("me/bookings")
    suspend fun createBooking(@Body booking: Payload<BeBooking>): Result<Payload<BeBooking>>

    /**
     * Ends the booking now.
     */
    @PUT("me/bookings/{id}/end")
    suspend fun endBooking(@Path("id") id: String): Result<Unit>

    /**
     * Removes the booking resource, whereas endBooking is a PUT on its end path.
     */
    @DELETE("me/bookings/{id}")
    suspend fun deleteBooking(@Path("id") id: String): Result<Unit>

    /**
     * Returned as a Call so that ObservableRetrofitCallFactory can key it by its request;
     * ObservableUnits both enqueues and refreshes it.
     */
    @GET("units")
    fun units(): Call<Payload<List<BeUnit>>>

    /**
     * The caller runs this Call and reads its status itself; each UserDeviceStatistics row keeps
     * the device id and JSON body for such a post.
     */
    @POST("mobile_devices/{userDeviceId}/statistics")
    fun postStatistics(@Path("userDeviceId") userDeviceId: String, @Body statistics: Statistics): Call<Unit>

    /**
     * Same pattern for an open status report, which ActuatorRequest rows keep until it is sent.
     */
    @POST("mobile_devices/{userDeviceId}/blueid/open_status")
    fun updateBlueIdOpenStatus(@Path("userDeviceId") userDeviceId: String, @Body status: BlueIdOpenStatus): Call<Unit>

    @POST("blueid/device_details")
    fun postBlueIdDeviceDetails(@Body details: BlueIdDeviceDetails): Call<Unit>

    /**
     * Enabling is a plain Call while disabling suspends and returns Result; both address the lock
     * by the secureObjectId that BeUnit.Actuator carries.
     */
    @PUT("blueid/secure_objects/{secureObjectId}/admin_mode/{deviceId}")
    fun enableBlueIdAdminMode(@Path("secureObjectId") secureObjectId: String, @Path("deviceId") deviceId: String): Call<Unit>

    @DELETE("blueid/secure_objects/{secureObjectId}/admin_mode/{deviceId}")
    suspend fun disableBlueIdAdminMode(@Path("secureObjectId") secureObjectId: String, @Path("deviceId") deviceId: String): Result<Unit>
}
