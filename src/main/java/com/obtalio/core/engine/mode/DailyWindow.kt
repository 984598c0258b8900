package com.obtalio.core.engine.mode

/**
 * A window that repeats every day between two wall-clock minutes in a given zone.
 * One rule for "is it open", "how long does it last", and "does it contain that
 * other window". The end may come before the start, in which case the window
 * wraps past midnight.
 */
data class DailyWindow(
    val startMin: Int,
    val endMin: Int,
    val zoneId: String,
) {
    /** A clock time is 0..1439, and start and end must differ. */
    val valid: Boolean
        get() = startMin in MINUTES && endMin in MINUTES && startMin != endMin

    /** How long the window is open, in minutes. */
    val lengthMinutes: Int
        get() = lengthBetween(startMin, endMin)

    /**
     * An invalid window is never open, whatever the clock says.
     */
    fun isOpen(nowMs: Long): Boolean =
        valid && SleepWindow.contains(
            startMin,
            endMin,
            SleepWindow.minuteOfDay(nowMs, zoneId),
        )

    /** The next instant the window closes, or null when it isn't open. */
    fun endsAtMs(nowMs: Long): Long? =
        if (isOpen(nowMs)) SleepWindow.nextWallClockMs(nowMs, endMin, zoneId) else null

    /**
     * Returns the upcoming close when open, otherwise atMs itself.
     */
    fun closedAtOrAfter(atMs: Long): Long = endsAtMs(atMs) ?: atMs

    companion object {
        private const val MINUTES_PER_DAY = 24 * 60

        private val MINUTES = 0 until MINUTES_PER_DAY

        /** null when either end is missing or the window isn't valid. */
        fun of(startMin: Int?, endMin: Int?, zoneId: String): DailyWindow? =
            if (startMin == null || endMin == null) null
            else DailyWindow(startMin, endMin, zoneId).takeIf { it.valid }

        /**
         * Whether [previous] lies entirely inside [next]. A missing [next] covers
         * anything; a missing [previous] is covered by nothing. Equal is enough.
         */
        fun covers(next: DailyWindow?, previous: DailyWindow?): Boolean =
            when {
                next == null -> true
                previous == null -> false
                else -> lengthBetween(next.startMin, previous.startMin) + previous.lengthMinutes <=
                    next.lengthMinutes
            }

        /**
         * Distance forward from fromMin to toMin, wrapping at midnight: 1380 to 60 gives
         * floorMod(-1320, 1440) = 120. In covers, previous fits when its offset from next's start
         * plus its own length stays within next's length. For example, 1320..420 (length 540)
         * holds 1380..360 because 60 + 420 = 480.
         */
        private fun lengthBetween(fromMin: Int, toMin: Int): Int =
            Math.floorMod(toMin - fromMin, MINUTES_PER_DAY)
    }
}
