package com.obtalio.core.network.dto

import kotlinx.serialization.Serializable

/** Per-app candidate lists for the dialer, in-call, SMS and contacts roles. */
@Serializable
data class OemCandidates(
    val dialer: List<String> = emptyList(),
    val incall: List<String> = emptyList(),
    val sms: List<String> = emptyList(),
    val contacts: List<String> = emptyList(),
)
