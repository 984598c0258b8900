package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Deneme bloğu. `startedAt` ve `endsAt` zorunludur; `refused` gelmezse null kalır.
 */
@Serializable
data class MeTrial(
    @SerialName("started_at") val startedAt: String,
    @SerialName("ends_at") val endsAt: String,
    val refused: String? = null,
)
