/*
 * Decodes a referral summary from snake_case JSON keys; every property has a default, so absent
 * keys become an empty code, zero counts and amounts, or false.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each count and amount is a 32-bit Int, so a JSON number outside that range fails decoding.
 */
@Serializable
data class ReferralSummaryDto(
    val code: String = "",
    @SerialName("referred_count") val referredCount: Int = 0,
    @SerialName("earned_count") val earnedCount: Int = 0,
    @SerialName("earned_minor") val earnedMinor: Int = 0,
    @SerialName("paid_minor") val paidMinor: Int = 0,
    @SerialName("balance_minor") val balanceMinor: Int = 0,
    @SerialName("reward_minor") val rewardMinor: Int = 0,
    @SerialName("has_referrer") val hasReferrer: Boolean = false
)
