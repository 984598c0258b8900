package com.obtalio.children.sync

/**
 * What the staleness gate knows of an answer: whether the profile is protected and whether it
 * has lapsed.
 */
data class GateStanding(
    /** Whether the entry gate holds this profile. */
    val protecting: Boolean,
    /** Whether the served answer has lapsed. */
    val lapsed: Boolean,
) {
    companion object {
        /** Used when the answer cannot be read: protecting, and not lapsed. */
        val UNREADABLE = GateStanding(protecting = true, lapsed = false)

        /**
         * Both fields are read from the same served answer.
         */
        fun of(served: ServedLapse) =
            GateStanding(
                protecting = ChildEntitlement.protects(served),
                lapsed = ChildEntitlement.lapsed(served),
            )
    }
}
