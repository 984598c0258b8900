package com.obtalio.core.data.schedule

/**
 * One scheduled window. The arithmetic lives in [ScheduleOverlap].
 */
data class ScheduledWindow(
    val kind: ScheduleKind,
    /** Identifies a custom-mode window; null for the daily study/sleep window. */
    val clientId: String?,
    val schedule: WeeklySchedule,
) {
    /** True when both windows have the same kind and client id. */
    fun isSameWindowAs(other: ScheduledWindow): Boolean =
        kind == other.kind && clientId == other.clientId
}
