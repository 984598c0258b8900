package com.obtalio.core.data.db.entity

/**
 * Mode-shortcut config (Study / Bedtime / Strict). App lists are stored as strings, `"[]"` by default.
 */
data class ModeSettingsEntity(
    /** Single-row table: always [SINGLE_ROW_ID]. */
    val id: Int = SINGLE_ROW_ID,
    val tz: String = DEFAULT_TIME_ZONE,
    /** Study duration, minutes. */
    val studyDurationMin: Int = DEFAULT_STUDY_MIN,
    /** Study app list. */
    val studyApps: String = "[]",
    val sleepEnabled: Boolean = false,
    val sleepStartMin: Int? = null,
    val sleepEndMin: Int? = null,
    /** Bedtime app list. */
    val sleepApps: String = "[]",
    /** Strict duration, minutes. */
    val strictDurationMin: Int = DEFAULT_STRICT_MIN,
    /** Time zone captured for the bedtime window. Null until captured. */
    val sleepTzCaptured: String? = null,
) {
    companion object {
        /**
         * HardeningEntity also defaults its id to this, so both single-row tables use the same id.
         */
        const val SINGLE_ROW_ID = 1
        const val DEFAULT_TIME_ZONE = "Africa/Cairo"
        /**
         * Both in minutes: the defaults for studyDurationMin and strictDurationMin.
         */
        const val DEFAULT_STUDY_MIN = 60
        const val DEFAULT_STRICT_MIN = 30
    }
}
