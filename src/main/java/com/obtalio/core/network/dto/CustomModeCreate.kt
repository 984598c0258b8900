package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a custom mode. `client_id`, `name`, `icon` and `duration_min` are
 * required; the rest are optional and default to an empty list or null.
 */
@Serializable
data class CustomModeCreate(
    @SerialName("client_id") val clientId: String,
    val name: String,
    val icon: String,
    @SerialName("duration_min") val durationMin: Int,
    val apps: List<String> = emptyList(),
    @SerialName("window_start_min") val windowStartMin: Int? = null,
    @SerialName("window_end_min") val windowEndMin: Int? = null,
    val mandatory: Boolean? = null,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    @SerialName("client_created_at") val clientCreatedAt: String? = null,
    // Device's local wall-clock time.
    @SerialName("device_now") val deviceNow: String? = null,
)
