/*
 * Holds the fields for creating an app rule as a kotlinx.serialization payload, and maps camelCase
 * properties to snake_case JSON keys through SerialName.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must always supply kind, packageName and mandatory; every other field defaults to null
 * when left out.
 */
@Serializable
data class AppRuleCreate(
    val kind: String,
    @SerialName("package_name") val packageName: String,
    @SerialName("minutes_per_day") val minutesPerDay: Int? = null,
    val mandatory: Boolean,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    val lifetime: Boolean? = null,
    @SerialName("window_start_min") val windowStartMin: Int? = null,
    @SerialName("window_end_min") val windowEndMin: Int? = null,
    @SerialName("client_created_at") val clientCreatedAt: String? = null,
    @SerialName("device_now") val deviceNow: String? = null,
)
