package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One authentication factor and its current state.
 */
@Serializable
data class FactorView(
    val factor: String,
    val enabled: Boolean,
    val mandatory: Boolean = false,
    val lifetime: Boolean = false,
    @SerialName("locked_until") val lockedUntil: String? = null,
)
