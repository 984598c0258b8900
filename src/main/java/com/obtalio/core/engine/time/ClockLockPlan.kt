package com.obtalio.core.engine.time

/**
 * The pure policy for the clock hold — no Android, no clock, no store — so every branch around the
 * live platform decides here.
 */
object ClockLockPlan {

    // Android 11 and Android 14 are the two levels the steps below branch on.
    private const val SDK_ANDROID_11 = 30
    private const val SDK_POLICY_ENGINE = 34

    /**
     * The steps for the clock's two masters, from what we want and what we can reach.
     */
    @Suppress("NewApi")
    fun steps(
        locked: Boolean,
        handBack: HandBack,
        sdkInt: Int,
        substituteStands: Boolean,
    ): List<ClockStep> {
        val strict = sdkInt >= SDK_ANDROID_11
        if (locked) {
            return buildList {
                // Restriction comes first in both the lock and release lists.
                add(ClockStep.Restriction(true))
                // Automatic time is switched on directly from Android 11, required before that.
                if (strict) add(ClockStep.AutoTime(true))
                else add(ClockStep.AutoTimeRequired(true))
            }
        }
        // Only an OWED hand back produces release steps. SETTLING and DONE return none, so a
        // release is not repeated.
        if (handBack != HandBack.OWED) return emptyList()
        if (!strict) {
            // Before 11 the only thing left is to unwind what a lock put.
            return listOf(ClockStep.Restriction(false), ClockStep.AutoTimeRequired(false))
        }
        return buildList {
            add(ClockStep.Restriction(false))
            add(ClockStep.AutoTime(true))
            // A standing substitute zone keeps automatic zone off.
            if (!substituteStands) add(ClockStep.AutoZone(true))
            // From Android 14 the time and zone controls are handed back explicitly.
            if (sdkInt >= SDK_POLICY_ENGINE) {
                // From SDK 34, control is declared released before the ensure steps. Zone is
                // ensured on only when no substitute stands.
                add(ClockStep.TimeNotControlled); add(ClockStep.ZoneNotControlled)
                add(ClockStep.EnsureTimeOn)
                if (!substituteStands) add(ClockStep.EnsureZoneOn)
            }
        }
    }

    /**
     * How a held substitute is kept.
     */
    fun upkeep(
        held: HeldSubstitute?,
        systemZoneId: String,
        autoZoneOn: Boolean,
        decision: ZoneDecision?,
    ): Upkeep = when {
        held == null -> Upkeep.Leave
        // The system zone is no longer the substitute we put, or automatic zone came back on.
        held.substituteId != systemZoneId || autoZoneOn -> Upkeep.Forget
        // A different substitute is decided: move to it.
        decision is ZoneDecision.Substitute ->
            if (decision.held.substituteId == held.substituteId) Upkeep.Leave else Upkeep.Move(decision.held)
        // Automatic is decided: give the real zone back.
        decision is ZoneDecision.Automatic -> Upkeep.Restore(held.realZoneId)
        else -> Upkeep.Leave
    }

    /** How long the system gets to make up its mind before the automatic answer is trusted. */
    const val SETTLE_WINDOW_MS = 300_000L

    /**
     * What to do with a change that came from the system rather than from a stand: correct it when
     * a stand has a better answer, wait a while when there is no answer yet.
     */
    fun settle(decision: ZoneDecision, sinceMs: Long, nowMs: Long): Settle = when (decision) {
        is ZoneDecision.Substitute -> Settle.Correct(decision.held)
        is ZoneDecision.Automatic -> when {
            // NO_ANSWER waits only while nowMs is at or after sinceMs and less than 300,000 ms
            // after it. A clock that moved back before sinceMs ends the wait instead of waiting
            // indefinitely.
            decision.reason == AutomaticReason.NO_ANSWER &&
                nowMs >= sinceMs && nowMs - sinceMs < SETTLE_WINDOW_MS -> Settle.Wait
            else -> Settle.Done
        }
        ZoneDecision.Release -> Settle.Done
    }
}
