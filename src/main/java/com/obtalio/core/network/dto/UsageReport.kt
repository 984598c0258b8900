/*
 * Per-day report of UsageEntry items; absent apps decodes empty, absent screen_unlocks as null.
 */
package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UsageReport(
    val day: String,
    val apps: List<UsageEntry> = emptyList(),
    @SerialName("screen_unlocks") val screenUnlocks: Int? = null,
)
