package com.obtalio.core.data.schedule

/**
 * Weekly schedule arithmetic: ISO-day masks, minute intervals on the week, and
 * overlap checks between scheduled windows.
 */
object ScheduleOverlap {
    private const val MINUTES_PER_DAY = 24 * 60 // 1440
    private const val DAYS_PER_WEEK = 7
    private const val MINUTES_PER_WEEK = MINUTES_PER_DAY * DAYS_PER_WEEK // 10080

    /** Bit i of the mask is isoDay i+1 — the day of the week the slot starts on. */
    const val ALL_DAYS_MASK = 0x7F

    /** Validates a 1..7 ISO day and returns its bit in the weekday mask. */
    fun isoDayBit(isoDay: Int): Int {
        require(isoDay in 1..DAYS_PER_WEEK) { "isoDay must be 1..7, got $isoDay" }
        return 1 shl (isoDay - 1)
    }

    /** The ISO days in a mask, ascending. */
    fun isoDaysOf(mask: Int): List<Int> {
        requireMask(mask)
        return (1..DAYS_PER_WEEK).filter { isoDayBit(it) and mask != 0 }
    }

    /** Inverse of [isoDaysOf]: collapses a set of ISO days into a mask. */
    fun maskOfIsoDays(isoDays: Collection<Int>): Int =
        isoDays.fold(0) { acc, day -> acc or isoDayBit(day) }.also(::requireMask)

    /** Requires a minute of the day, 0..1439. */
    internal fun requireMinute(minute: Int, field: String) {
        require(minute in 0 until MINUTES_PER_DAY) { "$field must be 0..1439, got $minute" }
    }

    /** Requires a non-empty mask of at most all seven days. */
    internal fun requireMask(mask: Int) {
        require(mask in 1..ALL_DAYS_MASK) { "daysMask must be 1..127, got $mask" }
    }

    /**
     * The daily study or sleep window, or null when it is off or carries no usable
     * times. A window that starts and ends at the same minute is zero-length, so
     * this never produces one.
     */
    fun dailyWindow(
        kind: ScheduleKind,
        enabled: Boolean,
        startMin: Int?,
        endMin: Int?,
    ): ScheduledWindow? {
        require(kind != ScheduleKind.CUSTOM) { "a custom mode is not a daily window" }
        if (!enabled || startMin == null || endMin == null) return null
        // A window ending where it begins has length zero.
        if (startMin == endMin) return null
        // WeeklySchedule still rejects a start or end outside 0..1439 by throwing.
        return ScheduledWindow(kind, clientId = null, schedule = WeeklySchedule(ALL_DAYS_MASK, startMin, endMin))
    }

    /** The custom-mode window, or null when it is off or zero-length (see [dailyWindow]). */
    fun customModeWindow(
        clientId: String,
        enabled: Boolean,
        daysMask: Int,
        startMin: Int,
        endMin: Int,
    ): ScheduledWindow? {
        // Both checks run before WeeklySchedule is built, so a disabled or zero-length mode
        // returns null even with an invalid mask or minutes.
        if (!enabled || startMin == endMin) return null
        return ScheduledWindow(ScheduleKind.CUSTOM, clientId, WeeklySchedule(daysMask, startMin, endMin))
    }

    /**
     * A schedule as half-open minute intervals on the 7-day minute line
     * (`0 .. 10079`), wrapping past midnight into the next day.
     *
     * A wrapping slot on several days is several intervals, so no wrap branch is
     * needed anywhere else.
     *
     * `endMin == startMin` yields no intervals.
     */
    fun weekIntervals(schedule: WeeklySchedule): List<Pair<Int, Int>> {
        // The wrapped length in minutes: start 1380 (23:00) and end 60 (01:00) give
        // floorMod(-1320, 1440) = 120.
        val length = Math.floorMod(schedule.endMin - schedule.startMin, MINUTES_PER_DAY)
        if (length == 0) return emptyList()

        val intervals = mutableListOf<Pair<Int, Int>>()
        for (isoDay in 0 until DAYS_PER_WEEK) {
            // Here isoDay is the zero-based bit index, so 0 stands for ISO day 1.
            if (schedule.daysMask and (1 shl isoDay) == 0) continue
            val start = isoDay * MINUTES_PER_DAY + schedule.startMin
            val end = start + length
            // Only a slot starting on Sunday can pass the week's end: Sunday at 23:00 runs
            // 10020..10140, stored as 10020..10080 and 0..60.
            if (end <= MINUTES_PER_WEEK) {
                intervals += start to end
            } else {
                // Wraps: run to end of week, then from the start of the next (wrapped) week.
                intervals += start to MINUTES_PER_WEEK
                intervals += 0 to (end - MINUTES_PER_WEEK)
            }
        }
        return intervals
    }

    /** True when the two slots share at least one whole minute in one week. */
    fun schedulesOverlap(a: WeeklySchedule, b: WeeklySchedule): Boolean {
        val bIntervals = weekIntervals(b)
        // Intervals are half-open, so a slot ending at the minute another starts does not overlap
        // it.
        return weekIntervals(a).any { (aStart, aEnd) ->
            bIntervals.any { (bStart, bEnd) ->
                aStart < bEnd && bStart < aEnd
            }
        }
    }

    /**
     * The first overlap among the [changed] windows and the unchanged [others],
     * or null when none overlap.
     */
    fun findScheduleOverlap(
        changed: List<ScheduledWindow>,
        others: List<ScheduledWindow>,
    ): ScheduleClash? {
        changed.forEachIndexed { i, window ->
            // Check against the later changed windows, then the unchanged ones.
            val against = changed.drop(i + 1) + others
            val hit = against.firstOrNull {
                // Windows with the same kind and client id are never compared, so a changed window
                // is not reported against its own entry in others.
                !window.isSameWindowAs(it) && schedulesOverlap(window.schedule, it.schedule)
            }
            if (hit != null) return ScheduleClash(changed = window, other = hit)
        }
        return null
    }
}
