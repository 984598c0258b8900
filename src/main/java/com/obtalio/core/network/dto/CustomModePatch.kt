package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Patch for a custom mode. Every field is optional and defaults to null.
 */
@Serializable
data class CustomModePatch(
    val name: String? = null,
    val icon: String? = null,
    @SerialName("duration_min") val durationMin: Int? = null,
    val apps: List<String>? = null,
    @SerialName("window_start_min") val windowStartMin: JsonElement? = null, // raw JSON value
    @SerialName("window_end_min") val windowEndMin: JsonElement? = null, // raw JSON value
    val mandatory: Boolean? = null,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    @SerialName("client_created_at") val clientCreatedAt: String? = null,
    @SerialName("device_now") val deviceNow: String? = null,
)
