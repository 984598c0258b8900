/*
 * Decoded reply to an onboarding request.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * trial and trialRefused default to null, so a reply missing those keys still decodes.
 */
@Serializable
data class OnboardResponse(
    val ok: Boolean,
    val state: String,
    val reattached: Boolean,
    val trial: TrialWindow? = null,
    @SerialName("trial_refused") val trialRefused: String? = null,
)
