package com.obtalio.core.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * PATCH body for sleep mode. `start_min` / `end_min` are held as `JsonElement`
 * so a missing minute-of-day can be carried as JSON null.
 *
 * Use [of] to build a patch from nullable minutes.
 */
@Serializable
data class SleepModePatch(
    val enabled: Boolean,
    @SerialName("start_min") val startMin: JsonElement = JsonNull,
    @SerialName("end_min")   val endMin:   JsonElement = JsonNull,
    val apps: List<String> = emptyList(),
) {
    companion object {
        /**
         * Both minutes are converted independently, so one can be null while the other is set;
         * apps is passed through as given.
         */
        fun of(enabled: Boolean, startMin: Int?, endMin: Int?, apps: List<String>): SleepModePatch =
            SleepModePatch(
                enabled = enabled,
                startMin = minuteOrNull(startMin),
                endMin = minuteOrNull(endMin),
                apps = apps,
            )

        /**
         * A null minute becomes JsonNull; any Int, including zero or a value outside 0..1439,
         * passes through unchecked.
         */
        private fun minuteOrNull(value: Int?): JsonElement =
            if (value == null) JsonNull else JsonPrimitive(value)
    }
}
