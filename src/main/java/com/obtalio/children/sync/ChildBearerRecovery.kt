package com.obtalio.children.sync

import com.obtalio.children.network.ChildCheckinResponse
import com.obtalio.core.network.AdultErrorCode
import com.obtalio.core.network.ApiResult

/** HTTP 403 Forbidden. */
private const val HTTP_FORBIDDEN = 403

/**
 * Maps a checkin result to a [Reissue]: a success is reissued, an unauthorized reply or a 403
 * wrong-product refusal is refused, everything else is unreachable.
 */
fun reissueOutcome(result: ApiResult<*>): Reissue = when (result) {
    is ApiResult.Success -> Reissue.REISSUED
    ApiResult.Unauthorized -> Reissue.REFUSED
    is ApiResult.Refused ->
        if (result.httpStatus == HTTP_FORBIDDEN && result.code == AdultErrorCode.WRONG_PRODUCT) {
            Reissue.REFUSED
        } else {
            Reissue.UNREACHABLE
        }
    else -> Reissue.UNREACHABLE
}

/**
 * Checks the device in again for a fresh bearer and adopts the answer on success.
 * [Reissue.UNREACHABLE] when there is no stored token or no device id.
 */
suspend fun reissueBearer(
    storedToken: String?,
    deviceId: String?,
    checkin: suspend (String) -> ApiResult<ChildCheckinResponse>,
    adopt: suspend (ChildCheckinResponse, String) -> Unit,
): Reissue {
    // Only whether the stored token is present is checked. The token itself is never passed to
    // checkin, and a blank device id still gets through.
    if (storedToken.isNullOrBlank() || deviceId == null) return Reissue.UNREACHABLE
    val result = checkin(deviceId)
    // adopt runs only on success, and before the outcome is returned.
    if (result is ApiResult.Success) adopt(result.value, deviceId)
    return reissueOutcome(result)
}
