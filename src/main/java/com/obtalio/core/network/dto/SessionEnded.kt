/*
 * Maps the client_id field to clientId alongside a reason string; neither has a default, so both
 * must be present when decoding.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionEnded(
    @SerialName("client_id") val clientId: String,
    val reason: String,
)
