package com.obtalio.core.engine.model

import com.obtalio.core.engine.mode.WeeklyWindow

/**
 * Focus-mode settings. [sleepStartMin]/[sleepEndMin] are minutes-of-day in the sleep window's
 * zone ([sleepZoneId]). [studyStartMin]/[studyEndMin] bound the study window when
 * [studyWindowEnabled] is set. [customWindows] are the recurring [WeeklyWindow]s. Plain DTO.
 */
data class ModeSettingsSnapshot(
    val timeZoneId: String = DEFAULT_TIME_ZONE,
    val sleepEnabled: Boolean = false,
    val sleepStartMin: Int = 0,
    val sleepEndMin: Int = 0,
    val sleepApps: Set<String> = emptySet(),
    val studyApps: Set<String> = emptySet(),
    /** The zone the sleep window's start/end get interpreted in. Null -> [timeZoneId]. */
    val sleepTzCaptured: String? = null,
    val studyWindowEnabled: Boolean = false,
    val studyStartMin: Int = 0,
    val studyEndMin: Int = 0,
    val customWindows: List<WeeklyWindow> = emptyList(),
) {
    /** The zone the sleep window is interpreted in — its capture-time zone, else the fallback. */
    val sleepZoneId: String get() = sleepTzCaptured ?: timeZoneId

    companion object {
        /**
         * Default for timeZoneId. The sleep window reads its minutes in this zone whenever
         * sleepTzCaptured is null and no other timeZoneId is given.
         */
        const val DEFAULT_TIME_ZONE = "Africa/Cairo"
    }
}
