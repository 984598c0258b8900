/*
 * Defines a serializable payload that carries a domain rule, with a required flag and optional
 * timing fields.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SiteRuleCreate(
    val domain: String,
    val mandatory: Boolean,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    val lifetime: Boolean? = null,
    @SerialName("client_created_at") val clientCreatedAt: String? = null,
    @SerialName("device_now") val deviceNow: String? = null,
)
