package com.obtalio.core.data.schedule

/**
 * One window's slot. It may run past midnight: end < start wraps into the next
 * day, and [endMin] == [startMin] is length 0, i.e. "no window"
 * (see [ScheduleOverlap.weekIntervals]).
 */
data class WeeklySchedule(
    /**
     * Bit i is isoDay i+1, where isoDay 1..7 is Monday..Sunday — the day the slot
     * *starts* on.
     */
    val daysMask: Int,
    /** Minutes after local midnight, 0..1439. */
    val startMin: Int,
    /** Minutes after local midnight, 0..1439. May be below [startMin] (wraps midnight). */
    val endMin: Int,
) {
    /**
     * This runs on every construction, including copy(), so an empty mask or a minute outside
     * 0..1439 throws IllegalArgumentException.
     */
    init {
        ScheduleOverlap.requireMask(daysMask)
        ScheduleOverlap.requireMinute(startMin, "startMin")
        ScheduleOverlap.requireMinute(endMin, "endMin")
    }
}
