package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The trial granted at onboarding. Both times are required and stay as unparsed strings.
 */
@Serializable
data class TrialWindow(
    @SerialName("started_at") val startedAt: String,
    @SerialName("ends_at") val endsAt: String,
)
