package com.obtalio.core.engine.mode

import java.time.Instant
import java.time.ZonedDateTime

/**
 * A recurring custom time window: a day-of-week mask, start/end wall-clock minutes and a set of
 * apps.
 *
 * Midnight wrap works as in [SleepWindow.contains]: a Fri 21:00-07:00 window covers Friday night
 * into Saturday morning. [daysMask] is checked against the day the window OPENED.
 *
 * All minute math runs in the zone passed in by the caller, never the device's default zone.
 */
data class WeeklyWindow(
    val id: String,
    val name: String,
    /** ISO-1 bitmask, bit0=Mon..bit6=Sun. [ALL_DAYS_MASK] = every day. Zero never validates. */
    val daysMask: Int,
    val startMin: Int,
    val endMin: Int,
    val apps: Set<String>,
) {
    /** A well-formed window: a non-empty day mask and distinct start/end minutes within a day. */
    val valid: Boolean
        get() = daysMask in 1..ALL_DAYS_MASK &&
            startMin in 0..1439 && endMin in 0..1439 && startMin != endMin

    /**
     * How many minutes this window has been open at [nowMs]/[zoneId], or null if it isn't running.
     * For a window that wraps midnight, the part after midnight counts toward the day it opened.
     */
    fun minutesOpen(nowMs: Long, zoneId: String): Int? {
        // An invalid window never counts as running, so a zero day mask or equal start and end
        // minutes stays shut.
        if (!valid) return null
        val local = Instant.ofEpochMilli(nowMs).atZone(SleepWindow.zoneOf(zoneId, nowMs))
        val nowMin = local.hour * MINUTES_PER_HOUR + local.minute
        if (!SleepWindow.contains(startMin, endMin, nowMin)) return null
        val wrapsMidnight = startMin > endMin
        // Only the after-midnight part of a wrapping window belongs to the previous day's mask
        // bit.
        val isMorningRun = wrapsMidnight && nowMin < endMin
        val openedAtIso = if (isMorningRun) previousIsoDay(local.dayOfWeek.value) else local.dayOfWeek.value
        if (!runsOn(openedAtIso)) return null
        // floorMod handles the wrap. For 21:00-07:00 at 03:00, (180 - 1260) mod 1440 = 360 minutes
        // open.
        return Math.floorMod(nowMin - startMin, 1440)
    }

    /** True iff now falls in a day-matched, wall-clock-contained window. */
    fun isOpen(nowMs: Long, zoneId: String): Boolean = minutesOpen(nowMs, zoneId) != null

    /** The absolute instant this window closes (the next wall-clock [endMin]), or null if shut. */
    fun endsAtMs(nowMs: Long, zoneId: String): Long? =
        if (!isOpen(nowMs, zoneId)) null else SleepWindow.nextWallClockMs(nowMs, endMin, zoneId)

    /**
     * ISO day 1 (Mon) maps to bit 0 and day 7 (Sun) to bit 6.
     */
    private fun runsOn(isoDay: Int): Boolean = (daysMask and (1 shl (isoDay - 1))) != 0

    companion object {
        const val ALL_DAYS_MASK = 0x7F // bits 0..6 — every day of the week.

        /**
         * Monday's previous day wraps to Sunday (7).
         */
        private fun previousIsoDay(isoDay: Int): Int = if (isoDay == 1) DAYS_PER_WEEK else isoDay - 1

        /**
         * The running window at [nowMs]/[zoneId] that opened most recently (fewest minutes open;
         * on a tie the later entry in [windows]), or null when none runs.
         */
        fun running(windows: List<WeeklyWindow>, nowMs: Long, zoneId: String): WeeklyWindow? {
            var open: WeeklyWindow? = null
            // The sentinel lets the first running window always be taken.
            var openAge = Int.MAX_VALUE
            for (window in windows) {
                val age = window.minutesOpen(nowMs, zoneId) ?: continue
                // `<=` rather than `<` makes the later list entry win a tie.
                if (age <= openAge) {
                    open = window; openAge = age
                }
            }
            return open
        }

        private const val MINUTES_PER_HOUR = 60
        private const val DAYS_PER_WEEK = 7
    }
}
