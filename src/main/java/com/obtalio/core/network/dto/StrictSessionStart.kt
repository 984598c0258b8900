/*
 * Serializable payload for starting a strict session, with the duration in seconds and both
 * timestamps as strings.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StrictSessionStart(
    val type: String = TYPE,
    @SerialName("client_id")
    val clientId: String,
    @SerialName("duration_sec")
    val durationSec: Int,
    @SerialName("client_started_at")
    val clientStartedAt: String,
    @SerialName("device_now")
    val deviceNow: String,
) {
    companion object {
        /**
         * Default for type; kotlinx.serialization writes a default-valued property only when the
         * Json setup encodes defaults.
         */
        const val TYPE = "strict"
    }
}
