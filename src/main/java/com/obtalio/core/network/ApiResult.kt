package com.obtalio.core.network

/**
 * The outcome of a backend call.
 * Recoverable outcomes are modelled explicitly so every caller must handle them, rather than
 * treating a call as successful just because no exception was thrown.
 */
sealed interface ApiResult<out T> {

    /** A successful response carrying [value] and, when present, its [etag]. */
    data class Success<out T>(val value: T, val etag: String? = null) : ApiResult<T>

    /**
     * The cached value is still current. This is not a failure: callers keep the cached value
     * rather than rendering empty.
     */
    data object NotModified : ApiResult<Nothing>

    /**
     * The backend answered with a refusal code.
     * [rawCode] is the value exactly as sent, so codes the client does not model can still be
     * told apart after they collapse into a generic [code].
     */
    data class Refused(
        val code: AdultErrorCode,
        val rawCode: String,
        val httpStatus: Int,
    ) : ApiResult<Nothing>

    /** The caller is not authorized for this call. */
    data object Unauthorized : ApiResult<Nothing>

    /**
     * Any other failure status the client does not model. [httpStatus] is kept so unknown codes
     * can still be counted; [detail] is the optional server message.
     */
    data class Broken(val httpStatus: Int, val detail: String?) : ApiResult<Nothing>

    /** The backend could not be reached at all; [cause] is the transport error. */
    data class Offline(val cause: Throwable) : ApiResult<Nothing>
}
