package com.obtalio.core.engine.time

/**
 * What the hold makes of a change that came from the system.
 */
sealed interface Settle {
    /** A stand has a better answer: bring the clock back to it. */
    data class Correct(val held: HeldSubstitute) : Settle

    /** Nothing more to do. */
    data object Done : Settle

    /** No answer yet: check again later. */
    data object Wait : Settle
}
