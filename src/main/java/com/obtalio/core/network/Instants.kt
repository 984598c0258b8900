package com.obtalio.core.network

import android.util.Log
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * Wire-time conversion in one place: backend date-times are ISO-8601 UTC instants, and they are
 * converted to epoch millis at the edge.
 */
internal object Instants {

    private const val TAG = "AdultsInstants"

    /** Epoch millis for the backend's ISO-8601 UTC text; null for null/blank/unreadable input. */
    fun toEpochMillis(iso: String?): Long? {
        // Blank counts as absent, so an empty field never reaches the parser or the error log.
        if (iso.isNullOrBlank()) return null
        return try {
            // Digits finer than a millisecond are truncated, not rounded.
            Instant.parse(iso).toEpochMilli()
        } catch (e: DateTimeParseException) {
            // Logged rather than swallowed; the null then reads as an absent value.
            Log.e(TAG, "Unreadable instant on the wire: '$iso'", e)
            null
        }
    }

    /** [toEpochMillis] with a fallback, for values that cannot be null. */
    fun toEpochMillisOr(iso: String?, fallbackMs: Long): Long =
        toEpochMillis(iso) ?: fallbackMs

    /** Epoch millis back onto the wire spelling. */
    fun format(epochMillis: Long): String = Instant.ofEpochMilli(epochMillis).toString()
}
