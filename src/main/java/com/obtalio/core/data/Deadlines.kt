package com.obtalio.core.data

import android.os.SystemClock

/**
 * Keeping a timer honest against changes to the device clock.
 *
 * A deadline instant checked against the wall clock can be stretched by setting the clock back.
 * So the timer is persisted as how long is left and where on the monotonic clock
 * ([android.os.SystemClock.elapsedRealtime]) that was measured, which the wall clock cannot move.
 *
 * Two corners are handled:
 *  - Across a reboot the monotonic clock restarts, so an anchor from the previous boot means
 *    nothing. The server's deadline, measured against a trusted "now", is used instead.
 *  - With no deadline at all, the timer is open-ended and [Long.MAX_VALUE] is returned.
 */
object Deadlines {
    const val ELAPSED: Long = 0L

    /**
     * The persisted shape of a timer: how much is left, measured at this monotonic reading.
     *
     * [remainingMs] is meaningless on its own. It is only ever consumed together with the
     * [anchorElapsed] that produced it.
     */
    data class Anchor(val remainingMs: Long, val anchorElapsed: Long)

    /**
     * How much time the timer has left to run.
     *
     * An anchor from this boot is measured against the monotonic clock; otherwise the server
     * deadline is measured against [trustedNowMs].
     */
    fun remainingMs(
        remainingMs: Long?,
        anchorElapsed: Long?,
        anchorBoot: Int?,
        deadlineServerMs: Long?,
        bootCount: Int,
        trustedNowMs: Long,
    ): Long {
        /**
         * The monotonic anchor means something only within the boot that recorded it. A null or
         * different anchorBoot falls through to the server deadline.
         */
        if (remainingMs != null && anchorElapsed != null && anchorBoot != null && anchorBoot == bootCount) {
            // Coerced so that a reading below the anchor never adds time back. For example, 60 000
            // ms left at elapsed 10 000, read at 25 000, leaves 45 000 ms.
            val elapsedSinceAnchor = (SystemClock.elapsedRealtime() - anchorElapsed).coerceAtLeast(0L)
            return (remainingMs - elapsedSinceAnchor).coerceAtLeast(0L)
        }
        /**
         * For example, a deadline of 1 000 000 against a trusted now of 990 000 leaves 10 000 ms.
         * A past deadline gives 0.
         */
        if (deadlineServerMs != null) return (deadlineServerMs - trustedNowMs).coerceAtLeast(0L)
        if (remainingMs != null) return 0L // armed, but we cannot honestly say when: err locked
        return Long.MAX_VALUE
    }

    /**
     * When the timer will fire, in [trustedNowMs] terms, or null for an open-ended timer.
     */
    fun instantOrNull(
        remainingMs: Long?,
        anchorElapsed: Long?,
        anchorBoot: Int?,
        deadlineServerMs: Long?,
        bootCount: Int,
        trustedNowMs: Long,
    ): Long? {
        val left = remainingMs(remainingMs, anchorElapsed, anchorBoot, deadlineServerMs, bootCount, trustedNowMs)
        // Long.MAX_VALUE is the open-ended marker, so it maps to null instead of being added to
        // trustedNowMs.
        if (left == Long.MAX_VALUE) return null
        return trustedNowMs + left
    }

    /**
     * Derives an anchor from a server deadline, measured against the server's "now" and
     * anchored to the current monotonic reading.
     */
    fun anchorFor(deadlineServerMs: Long, serverNowMs: Long): Anchor =
        Anchor(
            remainingMs = (deadlineServerMs - serverNowMs).coerceAtLeast(0L),
            anchorElapsed = SystemClock.elapsedRealtime(),
        )
}
