package com.obtalio.core.network.redemption

import android.util.Log
import com.obtalio.core.network.ApiCall
import com.obtalio.core.network.ApiResult
import com.obtalio.core.network.dto.RedeemBody
import com.obtalio.core.network.dto.RedeemResultDto
import retrofit2.Response

/**
 * Spends a redemption code through the given [route] and turns the API
 * result into a [RedeemOutcome].
 *
 * A code that fails the local check is never sent.
 */
object RedemptionCall {

    suspend fun spend(
        rawCode: String,
        route: suspend (RedeemBody) -> Response<RedeemResultDto>,
    ): RedeemOutcome {
        val code = RedemptionCode.normalise(rawCode)
        // This returns without calling the route, so a mistyped code costs no server attempt.
        if (!RedemptionCode.isWellFormed(code)) return RedeemOutcome.Invalid

        return when (val outcome = ApiCall.execute { route(RedeemBody(code)) }) {
            is ApiResult.Success -> RedeemOutcome.of(outcome.value)
            is ApiResult.Offline -> RedeemOutcome.Offline
            is ApiResult.Unauthorized -> RedeemOutcome.SignedOut
            is ApiResult.Refused -> {
                // Only 429 becomes TooManyAttempts; every other refusal is logged by status alone
                // and reported as Failed.
                if (outcome.httpStatus == HTTP_TOO_MANY_REQUESTS) RedeemOutcome.TooManyAttempts
                else {
                    Log.e(TAG, "The activation was refused with ${outcome.httpStatus}")
                    RedeemOutcome.Failed
                }
            }
            is ApiResult.Broken -> {
                Log.e(TAG, "The activation broke with ${outcome.httpStatus}")
                RedeemOutcome.Failed
            }
            // An activation is not expected to answer 304; treated as a failure.
            is ApiResult.NotModified -> {
                Log.e(TAG, "A 304 answered an activation, which cannot happen")
                RedeemOutcome.Failed
            }
        }
    }

    private const val HTTP_TOO_MANY_REQUESTS = 429

    private const val TAG = "RedemptionCall"
}
