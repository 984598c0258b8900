/*
 * Request body for claiming a referral code, serialized as a single `code` field.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReferralClaimBody(val code: String)
