package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Partial rule update. Every field is optional, and fields left null are not
 * encoded. Use the `window(...)` helper to send the two window times, which are
 * carried as [JsonElement] so an explicit JSON null can be told apart from an
 * omitted key.
 */
@Serializable
data class RulePatch(
    @SerialName("minutes_per_day") val minutesPerDay: Int? = null,
    val mandatory: Boolean? = null,
    @SerialName("commit_seconds") val commitSeconds: Long? = null,
    val lifetime: Boolean? = null,
    @SerialName("window_start_min") val windowStartMin: JsonElement? = null,
    @SerialName("window_end_min") val windowEndMin: JsonElement? = null,
) {
    /**
     * Set the availability window to [startMin]..[endMin] (minutes of the day), or
     * `null/null` to clear it.
     */
    fun window(startMin: Int?, endMin: Int?) = copy(
        windowStartMin = WireMinute.of(startMin),
        windowEndMin = WireMinute.of(endMin),
    )
}
