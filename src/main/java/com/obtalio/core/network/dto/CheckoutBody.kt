/*
 * Checkout request body; provider and coupon_code default to null, so only plan must be given.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckoutBody(
    val plan: String,
    val provider: String? = null,
    @SerialName("coupon_code") val couponCode: String? = null,
)
