package com.obtalio.core.engine.time

/**
 * The UTC offset evidence for one IANA zone, as the server served it.
 *
 * Besides the current offset it may carry the next offset epoch: [validUntilMs] marks where the
 * current offset stops applying and [nextOffsetSeconds] is the offset from then on. The two are
 * either both present or both absent; a zone without a usable next epoch carries neither.
 */
data class ZoneTruth(
    /** IANA zone id this entry describes. */
    val zone: String,
    /** Offset from UTC, in seconds, that the server served. */
    val offsetSeconds: Int,
    /**
     * Start of the next offset epoch in epoch milliseconds, or `null` when no next epoch was
     * served.
     */
    val validUntilMs: Long?,
    /** Offset of the [validUntilMs] epoch, or `null` when [validUntilMs] is `null`. */
    val nextOffsetSeconds: Int?,
) {
    /**
     * The offset that applies at [atMs]: the next epoch's offset once [validUntilMs] is reached,
     * otherwise the current one.
     */
    fun offsetSecondsAt(atMs: Long): Int =
        if (validUntilMs != null && nextOffsetSeconds != null && atMs >= validUntilMs)
            nextOffsetSeconds
        else
            offsetSeconds

    companion object {
        private const val FIELD_SEPARATOR = '|'
        private const val LINE_SEPARATOR = '\n'
        private const val FIELD_COUNT = 4

        /**
         * Builds a `ZoneTruth` from the values served for one zone. A half-null epoch pair
         * normalizes to "no next epoch" rather than keeping a lone field.
         */
        fun served(
            zone: String,
            offsetSeconds: Int,
            validUntilMs: Long?,
            nextOffsetSeconds: Int?,
        ): ZoneTruth = ZoneTruth(
            zone = zone,
            offsetSeconds = offsetSeconds,
            validUntilMs = validUntilMs.takeIf { nextOffsetSeconds != null },
            nextOffsetSeconds = nextOffsetSeconds.takeIf { validUntilMs != null },
        )

        /**
         * Persistence format: one line per zone, four `|`-separated fields, `null` epoch fields
         * written as empty strings.
         */
        fun encodeAll(truths: Collection<ZoneTruth>): String =
            truths.joinToString(LINE_SEPARATOR.toString()) { truth ->
                listOf(
                    truth.zone,
                    truth.offsetSeconds.toString(),
                    truth.validUntilMs?.toString() ?: "",
                    truth.nextOffsetSeconds?.toString() ?: "",
                ).joinToString(FIELD_SEPARATOR.toString())
            }

        /**
         * Inverse of [encodeAll]. Malformed lines (wrong field count, blank zone, non-numeric
         * offset or epoch, a half-present epoch pair) are skipped so the remaining lines still
         * decode.
         */
        fun decodeAll(stored: String?): List<ZoneTruth> {
            val text = stored ?: return emptyList()
            return text.split(LINE_SEPARATOR).mapNotNull { decodeLine(it) }
        }

        private fun decodeLine(line: String): ZoneTruth? {
            val parts = line.split(FIELD_SEPARATOR)
            if (parts.size != FIELD_COUNT) return null

            val zone = parts[0]
            if (zone.isBlank()) return null

            val offsetSeconds = parts[1].toIntOrNull() ?: return null
            val validUntilMs = parts[2].toLongOrNull()
            val nextOffsetSeconds = parts[3].toIntOrNull()

            // Both-or-neither, matching served(): a half-present epoch pair is rejected.
            if ((validUntilMs == null) != (nextOffsetSeconds == null)) return null
            if (parts[2].isNotEmpty() && validUntilMs == null) return null

            return ZoneTruth(zone, offsetSeconds, validUntilMs, nextOffsetSeconds)
        }
    }
}
