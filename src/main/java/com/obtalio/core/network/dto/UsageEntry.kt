/*
 * Per-app usage record; snake_case JSON keys map to properties, and absent opens decodes as null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UsageEntry(
    @SerialName("package_name") val packageName: String,
    @SerialName("used_minutes") val usedMinutes: Int,
    val opens: Int? = null,
)
