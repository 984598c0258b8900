/*
 * Request body pairing a required plan with an optional coupon code.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding succeeds without a coupon_code key, leaving couponCode null.
 */
@Serializable
data class QuoteBody(
    val plan: String,
    @SerialName("coupon_code") val couponCode: String? = null,
)
