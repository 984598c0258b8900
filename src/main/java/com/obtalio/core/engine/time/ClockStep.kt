package com.obtalio.core.engine.time

/** The single steps that apply or release the clock hold. */

interface ClockStep {
    /** Whether automatic time is required. */
    data class AutoTimeRequired(val required: Boolean) : ClockStep

    /** Automatic time. */
    data class AutoTime(val enabled: Boolean) : ClockStep

    /** Automatic timezone. */
    data class AutoZone(val enabled: Boolean) : ClockStep

    /**
     * The restriction that the user may not change the date, time, or timezone.
     */
    data class Restriction(val on: Boolean) : ClockStep

    /**
     * The statement that time or time zone is no longer in our hands.
     */
    data object TimeNotControlled : ClockStep
    /**
     * Same as TimeNotControlled, for the zone. ClockLockPlan.steps emits both only at SDK 34 and
     * above.
     */
    data object ZoneNotControlled : ClockStep

    /**
     * Forcing automatic time on.
     */
    data object EnsureTimeOn : ClockStep

    /**
     * Forcing automatic time zone on.
     */
    data object EnsureZoneOn : ClockStep

}
