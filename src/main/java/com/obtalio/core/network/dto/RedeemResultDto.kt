package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of redeeming an offer. Snake_case on the wire, so `device_name` maps to [deviceName] and
 * `expires_at` to [expiresAt].
 *
 * Every field has a default, so a missing key decodes to the default instead of failing.
 */
@Serializable
data class RedeemResultDto(
    @SerialName("outcome") val outcome: String = "",
    @SerialName("device_name") val deviceName: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
