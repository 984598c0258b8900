/*
 * Holds one session record decoded by kotlinx.serialization from snake_case JSON keys, with
 * timestamps kept as unparsed strings.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing allowed_packages decodes to an empty list, and a missing ended_at or ended_reason
 * decodes to null; any other absent field makes decoding fail.
 */
@Serializable
data class SessionView(
    val id: String,
    @SerialName("client_id") val clientId: String,
    val type: String,
    @SerialName("started_at")  val startedAt: String,
    @SerialName("ends_at")     val endsAt: String,
    @SerialName("duration_sec") val durationSec: Int,
    val mandatory: Boolean,
    @SerialName("allowed_packages") val allowedPackages: List<String> = emptyList(),
    @SerialName("ended_at") val endedAt: String? = null,
    @SerialName("ended_reason") val endedReason: String? = null,
)
