package com.obtalio.children.policy

/**
 * Repeat throttle for the call block: the last block step and how often it has repeated, so the
 * same block is written only every 20th repeat.
 */
data class CallWrites(
    val last: CallBlockStep? = null,
    val repeats: Int = 0,
) {
    /** Whether the event in hand is the first repeat. */
    val firstRepeat: Boolean
        get() = repeats == 1

    /** Whether the event in hand earns a write: a block is known and this is every 20th repeat. */
    val writesNow: Boolean
        get() = last != null && repeats % 20 == 0
}
