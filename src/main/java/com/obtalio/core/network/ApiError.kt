package com.obtalio.core.network

/** The value, or null when there is none. For callers that only care about the happy case. */
fun <T> ApiResult<T>.valueOrNull(): T? = (this as? ApiResult.Success)?.value

/**
 * Did we get an answer rather than fail to get one? [ApiResult.Refused] and [ApiResult.Broken] both
 * mean the server is alive and the HTTP round-trip completed, so this is the right signal for
 * "should we flip the app offline".
 */
val ApiResult<*>.reachedServer: Boolean
    get() = this !is ApiResult.Offline
