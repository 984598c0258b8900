/*
 * Robolectric tests of how ApiCall.execute and ApiCall.executeEmpty map a Retrofit Response, or a
 * thrown exception, to an ApiResult.
 */
package com.obtalio.core.network

import android.app.Application
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

/** How ApiCall reads what came back: success and ETag, 304, 401, refusals, 5xx and no answer at all. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiCallTest {

    /**
     * Builds a Retrofit error Response with a JSON body for the given status.
     */
    private fun error(code: Int, body: String): Response<String> =
        Response.error(code, body.toResponseBody("application/json".toMediaType()))

    /**
     * Runs ApiCall.execute on the current thread, with the call as its suspend block.
     */
    private fun run(call: () -> Response<String>): ApiResult<String> = runBlocking { ApiCall.execute { call() } }

    @Test
    fun statusesMapToResults() {
        // The ETag is kept exactly as sent, quotes included.
        assertEquals(ApiResult.Success("p", "\"e1\""), run { Response.success("p", headersOf("ETag", "\"e1\"")) })
        // Response.error needs a raw okhttp response that is not 2xx, so the 304 is built by hand.
        val notModified = okhttp3.Response.Builder().request(Request.Builder().url("http://s.test/").build())
            .protocol(Protocol.HTTP_1_1).code(304).message("Not Modified").build()
        assertEquals(ApiResult.NotModified, run { Response.error("".toResponseBody(), notModified) })
        // A 2xx response with a null body is a Broken result that carries the status.
        assertEquals(ApiResult.Broken(204, "empty body on a 2xx"), run { Response.success<String>(204, null as String?) })

        // A refused token is Unauthorized; a wrong password on a 401 is a refusal.
        assertEquals(ApiResult.Unauthorized, run { error(401, """{"error":"invalid_device_token"}""") })
        // A 401 with an empty body is also Unauthorized.
        assertEquals(ApiResult.Unauthorized, run { error(401, "") })
        assertEquals(
            ApiResult.Refused(AdultErrorCode.INVALID_CREDENTIALS, "invalid_credentials", 401),
            run { error(401, """{"error":"invalid_credentials"}""") },
        )
        // Refusals keep the raw code, also one the client does not model, and the status.
        assertEquals(ApiResult.Refused(AdultErrorCode.fromWire("email_taken"), "email_taken", 409), run { error(409, """{"error":"email_taken"}""") })
        // When "error" is an array, its first string is used, and a code the client does not know
        // maps to UNKNOWN.
        assertEquals(ApiResult.Refused(AdultErrorCode.UNKNOWN, "brand_new_code", 422), run { error(422, """{"error":["brand_new_code","x"]}""") })
        // A truncated body gives an empty raw code and UNKNOWN, yet still a Refused result.
        assertEquals(ApiResult.Refused(AdultErrorCode.UNKNOWN, "", 409), run { error(409, """{"error":""") })

        // A 5xx is Broken with the body's "error" as its message, or null when the body is empty.
        assertEquals(ApiResult.Broken(500, "boom"), run { error(500, """{"error":"boom"}""") })
        assertEquals(ApiResult.Broken(503, null), run { error(503, "") })
    }

    @Test
    fun noAnswerIsOfflineButAnUnreadableAnswerIsBroken() {
        // A thrown IOException means the server was never reached.
        val offline = run { throw IOException("reset") }
        assertTrue(offline is ApiResult.Offline)
        assertFalse(offline.reachedServer)
        // A body that cannot be parsed counts as reached, with code 0 and the exception's message.
        val unreadable = run { throw SerializationException("bad json") }
        assertEquals(ApiResult.Broken(0, "bad json"), unreadable)
        assertTrue(unreadable.reachedServer)
        // executeEmpty accepts a 200 with no body as a Success with no ETag.
        assertEquals(ApiResult.Success(Unit, null), runBlocking { ApiCall.executeEmpty { Response.success<Unit>(200, null as Unit?) } })
    }
}
