package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for setting a factor.
 *
 * [enabled] and [mandatory] are required. The remaining fields are optional and
 * default to null.
 */
@Serializable
data class FactorSetBody(
    val enabled: Boolean,
    val mandatory: Boolean,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    val lifetime: Boolean? = null,
    @SerialName("client_created_at") val clientCreatedAt: String? = null,
    @SerialName("device_now") val deviceNow: String? = null
)
