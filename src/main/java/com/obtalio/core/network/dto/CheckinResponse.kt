/*
 * Decoded check-in reply; all four fields lack defaults, so a missing JSON key fails decoding.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckinResponse(
    val token: String,
    val registered: Boolean,
    val state: String,
    @SerialName("server_time") val serverTime: String,
)
