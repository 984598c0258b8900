package com.obtalio.children.network

import com.obtalio.core.network.dto.AppReport
import com.obtalio.core.network.dto.CommandAck
import com.obtalio.core.network.dto.CommandView
import com.obtalio.core.network.dto.EventsBody
import com.obtalio.core.network.dto.Ok
import com.obtalio.core.network.dto.UsageReport
import com.obtalio.core.network.dto.UsageWeek
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The children API, relative to the API base. Every call answers a [Response] for
 * [com.obtalio.core.network.ApiCall.execute] to classify.
 */
interface ChildrenApi {

    /** Trades this phone's identity for a device token; its path is the product's check-in route. */
    @POST("children/checkin")
    suspend fun checkin(@Body body: ChildCheckinBody): Response<ChildCheckinResponse>

    /** Creates the child's account; 409 when the email is taken. */
    @POST("children/onboard")
    suspend fun onboard(@Body body: ChildOnboardBody): Response<ChildOnboardResponse>

    @GET("children/me")
    suspend fun me(): Response<ChildMeDto>

    @PATCH("children/me")
    suspend fun patchProfile(@Body patch: ChildProfilePatch): Response<ChildMeDto>

    @PATCH("children/me/modes")
    suspend fun patchModes(@Body patch: ChildModesPatch): Response<ChildMeDto>

    @POST("children/me/strict-lock")
    suspend fun startStrictLock(@Body body: ChildStrictLockBody): Response<ChildMeDto>

    @POST("children/me/managed-supervision")
    suspend fun enableManagedSupervision(): Response<ChildMeDto>

    @PATCH("children/me/mode-apps")
    suspend fun patchModeApp(@Body patch: ChildModeAppPatch): Response<Ok>

    /** The served policy; answers 304 when [etag] still matches. */
    @GET("children/policy")
    suspend fun policy(@Header("If-None-Match") etag: String?): Response<ChildPolicyDto>

    @GET("children/usage/week")
    suspend fun usageWeek(): Response<UsageWeek>

    @POST("children/usage")
    suspend fun reportUsage(@Body report: UsageReport): Response<Ok>

    @GET("children/link-requests")
    suspend fun linkRequests(): Response<ChildLinkRequests>

    @POST("children/link-requests")
    suspend fun requestLink(@Body body: ChildLinkRequestBody): Response<Ok>

    @POST("children/link-requests/{id}/accept")
    suspend fun acceptLink(@Path("id") id: String): Response<Ok>

    @POST("children/link-requests/{id}/reject")
    suspend fun rejectLink(@Path("id") id: String): Response<Ok>

    /** The supervisor's commands still waiting for this phone. */
    @GET("children/commands")
    suspend fun commands(): Response<List<CommandView>>

    @POST("children/commands/{id}/ack")
    suspend fun ackCommand(@Path("id") id: String, @Body ack: CommandAck): Response<Ok>

    @POST("children/events")
    suspend fun sendEvents(@Body body: EventsBody): Response<Ok>

    /** The whole scanned inventory, replacing the last one. */
    @PUT("children/apps")
    suspend fun reportApps(@Body apps: List<AppReport>): Response<Ok>

    @POST("children/mode-run")
    suspend fun reportModeRun(@Body report: ChildModeRunReport): Response<Ok>

    @POST("children/location")
    suspend fun reportLocation(@Body report: ChildLocationReport): Response<Ok>
}
