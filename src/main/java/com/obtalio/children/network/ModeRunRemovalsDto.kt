package com.obtalio.children.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Apps the supervisor took out of the running study or sleep run that ends at [endsAt]. */
@Serializable
data class ModeRunRemovalsDto(
    @SerialName("ends_at") val endsAt: String,
    val packages: List<String> = emptyList(),
)
