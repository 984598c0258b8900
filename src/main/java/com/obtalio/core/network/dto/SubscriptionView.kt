package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The policy's subscription block. Every key may be absent; times stay as unparsed strings.
 */
@Serializable
data class SubscriptionView(
    val plan: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("grace_ends_at") val graceEndsAt: String? = null,
    @SerialName("days_left") val daysLeft: Int? = null,
    val lifetime: Boolean = false,
)
