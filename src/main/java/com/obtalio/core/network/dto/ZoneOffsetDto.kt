package com.obtalio.core.network.dto

import com.obtalio.core.network.Instants
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A time zone with its current UTC offset and, optionally, when that offset
 * stops applying and what it changes to.
 */
@Serializable
data class ZoneOffsetDto(
    val zone: String,
    @SerialName("offset_seconds") val offsetSeconds: Int,
    /** Timestamp text for when [offsetSeconds] stops applying, or null when not given. */
    @SerialName("valid_until") val validUntil: String? = null,
    @SerialName("next_offset_seconds") val nextOffsetSeconds: Int? = null,
) {
    /** [validUntil] converted to epoch-millis via [Instants]. */
    fun validUntilMs(): Long? = Instants.toEpochMillis(validUntil)

    /**
     * Because the header name is const, it is a compile-time constant and can be passed as an
     * annotation argument, which accepts nothing else.
     */
    companion object {
        /** Name of the header carrying the zone. */
        const val ZONE_HEADER = "X-Obtalio-Zone"
    }
}
