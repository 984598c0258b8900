/*
 * Device entry of an account decoded from JSON; each field has a default used when its key is
 * absent, and two fields map snake_case keys.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountDeviceDto(
    val kind: String = "",
    val id: String = "",
    val name: String? = null,
    val current: Boolean = false,
    val state: String = "none",
    val lifetime: Boolean = false,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("last_seen_at") val lastSeenAt: String? = null,
)
