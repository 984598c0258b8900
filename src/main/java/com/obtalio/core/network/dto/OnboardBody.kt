/*
 * Sign-up fields serialized as the onboarding request body.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only hardwareHash may be omitted when building it; it defaults to null.
 */
@Serializable
data class OnboardBody(
    @SerialName("full_name") val fullName: String,
    val email: String,
    val phone: String,
    val password: String,
    @SerialName("hardware_hash") val hardwareHash: String? = null,
    val timezone: String,
)
