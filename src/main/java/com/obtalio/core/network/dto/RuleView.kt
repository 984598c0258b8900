/*
 * Describes one rule as received over the network, mapping snake_case JSON keys onto Kotlin
 * properties through SerialName.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, target_type, kind, target and created_at are present, while missing
 * limits, flags and times fall back to null or false; timestamps stay unparsed strings.
 */
@Serializable
data class RuleView(
    val id: String,
    @SerialName("target_type") val targetType: String,
    val kind: String,
    val target: String,
    @SerialName("minutes_per_day") val minutesPerDay: Int? = null,
    val mandatory: Boolean = false,
    val lifetime: Boolean = false,
    @SerialName("locked_until") val lockedUntil: String? = null,
    @SerialName("block_until") val blockUntil: String? = null,
    @SerialName("window_start_min") val windowStartMin: Int? = null,
    @SerialName("window_end_min") val windowEndMin: Int? = null,
    @SerialName("created_at") val createdAt: String,
)
