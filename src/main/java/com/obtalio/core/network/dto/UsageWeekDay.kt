package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One day of weekly usage. */
@Serializable
data class UsageWeekDay(
    val day: String,
    @SerialName("total_minutes") val totalMinutes: Int,
    @SerialName("screen_unlocks") val screenUnlocks: Int,
    val apps: List<UsageWeekApp> = emptyList(),
)
