package com.obtalio.core.data.schedule

/**
 * A conflict between two windows: [changed] is the window being edited,
 * [other] is the window it would collide with.
 * See [ScheduleOverlap.findScheduleOverlap].
 */
data class ScheduleClash(
    val changed: ScheduledWindow,
    val other: ScheduledWindow,
)
