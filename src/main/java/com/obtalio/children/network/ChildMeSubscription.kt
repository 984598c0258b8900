/*
 * Subscription data decoded with kotlinx.serialization; every field has a default, so absent JSON
 * keys decode without failing.
 */
package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChildMeSubscription(
    val plan: String = "",
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("days_left") val daysLeft: Int? = null,
    val lifetime: Boolean = false
)
