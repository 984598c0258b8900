package com.obtalio.children.sync

/**
 * The outcome of one refused-mode tick. [mayPoll] tells the caller whether it may poll the
 * policy on this tick.
 */
internal sealed interface RefusedBearerTick {
    /**
     * Only NotRefused and Recovered allow a poll. Refused and Waiting both hold it back, whether
     * or not an attempt ran.
     */
    val mayPoll: Boolean

    /** The bearer is not refused; polling goes on as usual. */
    data object NotRefused : RefusedBearerTick { override val mayPoll = true }

    /** A fresh token was issued and the refusal cleared, so the next poll may go ahead. */
    data object Recovered : RefusedBearerTick { override val mayPoll = true }

    /** Still refused: carries the lapse already on record, if any. */
    data class Refused(val kept: ServedLapse?) : RefusedBearerTick { override val mayPoll = false }

    /** No attempt was due, or the vault did not answer. */
    data object Waiting : RefusedBearerTick { override val mayPoll = false }
}
