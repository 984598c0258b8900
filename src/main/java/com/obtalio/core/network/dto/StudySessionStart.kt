/*
 * Serializable message announcing the start of a study session, mapping camelCase properties to
 * snake_case JSON keys.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * On decoding, absent keys for defaulted fields fall back to their defaults, while a missing
 * clientId, durationSec, mandatory or timestamp fails.
 */
@Serializable
data class StudySessionStart(
    val type: String = TYPE,
    @SerialName("client_id") val clientId: String,
    @SerialName("duration_sec") val durationSec: Int,
    val mandatory: Boolean,
    @SerialName("allowed_packages") val allowedPackages: List<String> = emptyList(),
    @SerialName("mode_client_id") val modeClientId: String? = null,
    @SerialName("mode_name") val modeName: String? = null,
    @SerialName("client_started_at") val clientStartedAt: String,
    @SerialName("device_now") val deviceNow: String,
) {
    companion object {
        /**
         * Default for type, so instances built without one carry "study".
         */
        const val TYPE = "study"
    }
}
