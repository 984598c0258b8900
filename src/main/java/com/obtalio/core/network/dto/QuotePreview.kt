package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price quote preview. All amounts are `Long` minor currency units; the
 * multi-word fields use snake_case names on the wire via [SerialName].
 */
@Serializable
data class QuotePreview(
    val product: String,
    val plan: String,
    val currency: String,
    @SerialName("amount_minor") val amountMinor: Long,
    @SerialName("list_amount_minor") val listAmountMinor: Long,
    @SerialName("tier_index") val tierIndex: Int,
    val months: Int,
    /** Optional on the wire; an absent field decodes to `null`. */
    @SerialName("discount_minor") val discountMinor: Long? = null,
    @SerialName("final_amount_minor") val finalAmountMinor: Long,
)
