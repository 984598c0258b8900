package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for Strict Mode. Call rejection and DND total silence
 * default to `true`; callers can turn them off explicitly.
 */
@Serializable
data class StrictMode(
    @SerialName("duration_min") val durationMin: Int,
    @SerialName("reject_calls") val rejectCalls: Boolean = true,
    @SerialName("dnd_total_silence") val dndTotalSilence: Boolean = true,
)
