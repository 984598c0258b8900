package com.obtalio.core.engine.update

/**
 * The "never retry, but never dead forever" policy.
 *
 * A failed download backs off (1 hour → 24 hours) so a bad release is not retried in a tight loop.
 * After [MAX_FAILURES] for the SAME version the installer gives up on that version — only a
 * NEWER release clears it.
 *
 * Pure and clock-injected so the rules are exactly testable. Per-version = a different newer release
 * is always tried fresh.
 */
object UpdateRetry {

    /** Give up on a version after this many consecutive failures; a newer release clears it. */
    const val MAX_FAILURES = 6

    /**
     * Failures 1, 3 and 6 wait 1, 4 and 24 hours; any count past six keeps the 24-hour wait.
     */
    private const val HOUR_MS = 60L * 60 * 1000

    /** Backoff per failure: index = failures so far, minus one, clamped to the last entry. */
    private val BACKOFF_MS = longArrayOf(1L, 2, 4, 8, 16, 24).map { it * HOUR_MS }.toLongArray()

    /** Twice the longest backoff — a stored next attempt further ahead than this is impossible (clock rollback). */
    private val LONGEST_WAIT_MS = BACKOFF_MS.last() * 2

    /** The persisted failure state. [versionCode] scopes it to one release. */
    data class State(val versionCode: Int, val failures: Int, val nextAttemptAtMs: Long) {
        companion object {
            /**
             * Any versionCode other than -1 differs from this, so mayTry allows it at once.
             */
            val NONE = State(versionCode = -1, failures = 0, nextAttemptAtMs = 0L)
        }
    }

    /** May we attempt [versionCode] now? */
    fun mayTry(versionCode: Int, state: State, nowMs: Long): Boolean {
        if (state.versionCode != versionCode) return true            // a NEWER release: fresh start
        // Checked before the clock, so once a version is given up no amount of waiting reopens it.
        if (state.failures >= MAX_FAILURES) return false             // given up on this version
        // A clock rollback can leave "next attempt" impossibly far ahead; don't jam until then.
        if (state.nextAttemptAtMs - nowMs > LONGEST_WAIT_MS) return true
        // A stored time more than 48 hours ahead was already let through above.
        return nowMs >= state.nextAttemptAtMs                        // back off
    }

    /** The state after one more failure of [versionCode] at [nowMs]. */
    fun afterFailure(versionCode: Int, state: State, nowMs: Long): State {
        // A failure of a different version restarts the count at 1 and drops the old version's
        // record.
        val failures = if (state.versionCode == versionCode) state.failures + 1 else 1
        val wait = BACKOFF_MS[(failures - 1).coerceIn(0, BACKOFF_MS.size - 1)]
        return State(versionCode, failures, nowMs + wait)
    }
}
