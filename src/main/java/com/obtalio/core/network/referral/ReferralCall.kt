package com.obtalio.core.network.referral

import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import com.obtalio.core.network.dto.ReferralClaimBody
import com.obtalio.core.network.dto.ReferralSummaryDto
import retrofit2.Response

/**
 * The one translation point for claiming a referral code. Having it here keeps the VIEW in the UI
 * asking for an outcome instead of decoding HTTP statuses itself.
 */
object ReferralCall {

    /**
     * This is the only status checked, and only when the refusal code is unrecognised.
     */
    private const val HTTP_BAD_REQUEST = 400

    /**
     * Claim [rawCode]. [send] performs the actual call and
     * [ApiCall.execute] turns whatever it does into one [ApiResult], so this class owns only the
     * decision of which outcome to present.
     */
    suspend fun claim(
        rawCode: String,
        send: suspend (ReferralClaimBody) -> Response<ReferralSummaryDto>,
    ): ReferralClaimOutcome {
        // Only surrounding whitespace is trimmed, so a code pasted with stray spaces or a newline
        // is sent bare; letter case and inner characters go through unchanged.
        return when (val result = ApiCall.execute { send(ReferralClaimBody(rawCode.trim())) }) {
            is ApiResult.Success -> ReferralClaimOutcome.Accepted(result.value)

            is ApiResult.Refused -> when (result.rawCode) {
                "unknown_code" -> ReferralClaimOutcome.UnknownCode
                "own_code" -> ReferralClaimOutcome.OwnCode
                "already_referred" -> ReferralClaimOutcome.AlreadyReferred
                // A 400 without one of those codes is treated as an unknown code.
                else -> if (result.httpStatus == HTTP_BAD_REQUEST) {
                    ReferralClaimOutcome.UnknownCode
                } else {
                    // A refusal with an unrecognised code and any status other than 400 (for
                    // example 403 or 409) becomes Failed, not UnknownCode.
                    ReferralClaimOutcome.Failed
                }
            }

            is ApiResult.Offline -> ReferralClaimOutcome.Offline
            else -> ReferralClaimOutcome.Failed
        }
    }
}
