package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Checkout session for paying an order. The client uses [mode] to decide how
 * to handle [checkoutUrl] and the optional form [fields].
 */
@Serializable
data class CheckoutSession(
    val provider: String,
    val mode: String,
    @SerialName("checkout_url") val checkoutUrl: String,
    val fields: Map<String, String> = emptyMap(),
    @SerialName("payment_id") val paymentId: String,
    @SerialName("order_id") val orderId: String,
    @SerialName("amount_minor") val amountMinor: Long,
)
