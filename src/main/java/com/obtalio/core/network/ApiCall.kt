package com.obtalio.core.network

import android.util.Log
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.Response

/**
 * Runs one generated-client call and turns what comes back into an [ApiResult]: decides what a
 * status code or a dropped connection means, for the Adults API.
 */
object ApiCall {

    private const val TAG = "AdultsApiCall"
    private const val HTTP_UNAUTHORIZED = 401
    private const val HTTP_SERVER_ERROR_FLOOR = 500
    private const val HTTP_NOT_MODIFIED = 304

    /**
     * IOException must stay caught ahead of Exception, or a dropped connection would read as
     * Broken and reachedServer would report true.
     */
    suspend fun <T> execute(call: suspend () -> Response<T>): ApiResult<T> = try {
        classify(call())
    } catch (error: IOException) {
        // No line, or the connection dropped mid-call. The server never answered at all.
        Log.d(TAG, "Offline: ${error::class.java.simpleName}")
        ApiResult.Offline(error)
    } catch (error: Exception) {
        // A 2xx with an unusable body, or a decode failure. Deliberately NOT Offline: the server
        // did answer, we just failed to read it.
        Log.e(TAG, "Unusable answer", error)
        // Code 0 marks that no HTTP status backs this result.
        ApiResult.Broken(httpStatus = 0, detail = error.message)
    }

    /**
     * Like [execute], but for endpoints whose success answer carries no body.
     *
     * Retrofit yields a `null` body for a bodiless 2xx, so a successful response is rebuilt with
     * [Unit] as its body. Error statuses are returned untouched and classify exactly as before.
     */
    suspend fun executeEmpty(call: suspend () -> Response<Unit>): ApiResult<Unit> = execute {
        val response = call()
        // The raw response keeps the real status and headers; only the null body becomes Unit.
        if (response.isSuccessful) Response.success(Unit, response.raw()) else response
    }

    private fun <T> classify(response: Response<T>): ApiResult<T> {
        // A conditional GET the server answered with 304. Empty body, cache stays valid. Must be
        // caught HERE rather than by the body==null check below, or it surfaces as Broken.
        if (response.code() == HTTP_NOT_MODIFIED) return ApiResult.NotModified

        if (response.isSuccessful) {
            // Treat a missing body on a 2xx as a broken answer rather than decoding `null`.
            val body = response.body()
                ?: return ApiResult.Broken(response.code(), "empty body on a 2xx")
            // ETag header value, or null when the response has none.
            return ApiResult.Success(body, response.headers()["ETag"])
        }

        val code = response.code()
        // Read once: errorBody().string() consumes the body, so this parsed code serves every
        // branch below.
        val errorJson = readErrorText(response)

        return when {
            // A 401 with any code but INVALID_CREDENTIALS, or with no code at all, is
            // Unauthorized.
            code == HTTP_UNAUTHORIZED -> {
                when (AdultErrorCode.fromWire(errorJson)) {
                    // INVALID_CREDENTIALS is a wrong email/password, not an expired token, so it is
                    // a refusal rather than Unauthorized.
                    AdultErrorCode.INVALID_CREDENTIALS ->
                        ApiResult.Refused(
                            AdultErrorCode.INVALID_CREDENTIALS,
                            errorJson.orEmpty(),
                            response.code(),
                        )
                    else -> ApiResult.Unauthorized
                }
            }

            // Only 5xx is Broken; every other non-2xx status, 3xx included, falls through to
            // Refused.
            code >= HTTP_SERVER_ERROR_FLOOR -> ApiResult.Broken(response.code(), errorJson)

            else ->
                ApiResult.Refused(
                    code = AdultErrorCode.fromWire(errorJson),
                    rawCode = errorJson.orEmpty(),
                    httpStatus = response.code(),
                )
        }
    }

    /**
     * Pull the machine `error` string out of the error body, expected as `{ "error": "<code>" }`.
     * A blank body yields null; a body that cannot be parsed yields null too, which callers treat as
     * "no recognisable code".
     */
    private fun readErrorText(response: Response<*>): String? = try {
        response
            .errorBody()
            ?.string()
            ?.takeIf { it.isNotBlank() }
            ?.let { raw ->
                val root = json.parseToJsonElement(raw)
                // Examples: {"error":"coupon_expired"} gives coupon_expired; {"error":["x","y"]}
                // gives x; a bare "x" body gives x; an object without error gives its whole JSON
                // text.
                val field = (root as? JsonObject)?.get("error") ?: root
                when (field) {
                    is JsonPrimitive -> field.content
                    is JsonArray -> (field.firstOrNull() as? JsonPrimitive)?.content
                    else -> field.toString()
                }
            }
    } catch (e: Exception) {
        // An unreadable envelope on an error response is not fatal — the status code still classifies.
        Log.d(TAG, "Unreadable error envelope on ${response.code()}", e)
        null
    }

    // Lenient parser: unknown keys in an error body are ignored.
    private val json = Json { ignoreUnknownKeys = true }
}
