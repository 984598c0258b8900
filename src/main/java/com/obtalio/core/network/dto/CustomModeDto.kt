/*
 * Holds the network JSON shape of a custom mode, with kotlinx.serialization mapping snake_case
 * keys onto these properties.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be missing from the JSON, and the window bounds and lockedUntil then stay
 * null.
 */
@Serializable
data class CustomModeDto(
    val id: String,
    @SerialName("client_id") val clientId: String,
    val name: String,
    val icon: String,
    @SerialName("duration_min") val durationMin: Int,
    val apps: List<String> = emptyList(),
    @SerialName("window_start_min") val windowStartMin: Int? = null,
    @SerialName("window_end_min") val windowEndMin: Int? = null,
    val mandatory: Boolean = false,
    @SerialName("locked_until") val lockedUntil: String? = null,
)
