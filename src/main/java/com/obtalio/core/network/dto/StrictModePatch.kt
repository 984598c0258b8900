/*
 * Serializable body carrying a strict-mode duration in minutes under the key duration_min.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StrictModePatch(
    @SerialName("duration_min")
    val durationMin: Int,
)
