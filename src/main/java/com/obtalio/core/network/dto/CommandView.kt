package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One command sent to the device. The payload's shape depends on the type, and may be absent.
 */
@Serializable
data class CommandView(
    val id: String,
    val type: String,
    val payload: JsonElement? = null,
)
