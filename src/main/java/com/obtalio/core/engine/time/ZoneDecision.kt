package com.obtalio.core.engine.time

/**
 * What the corrector does, decided from facts alone — one of three answers.
 */
sealed interface ZoneDecision {

    /** The device is not locked; no correction applies. */
    data object Release : ZoneDecision

    /**
     * Hold **this** substitute, keeping the real zone so it can be restored.
     */
    data class Substitute(val held: HeldSubstitute) : ZoneDecision

    /**
     * Leave the zone to the system, for the given [reason].
     */
    data class Automatic(val reason: AutomaticReason) : ZoneDecision
}
