package com.obtalio.core.data

/**
 * Whether a rule is locked. Only a mandatory rule can be: a lifetime one always is, any other
 * until its deadline has passed.
 */
object RuleLock {
    fun isLocked(
        isLimit: Boolean,
        mandatory: Boolean,
        lifetime: Boolean,
        lockedUntilMs: Long?,
        blockUntilMs: Long?,
        nowMs: Long,
    ): Boolean {
        // A rule that is not mandatory is never locked, even when it is lifetime.
        if (!mandatory) return false
        if (lifetime) return true
        val until = deadlineOf(isLimit, lockedUntilMs, blockUntilMs)
        // Strictly later: at exactly the deadline the rule is already unlocked. A missing deadline
        // never locks.
        return until != null && until > nowMs
    }

    /**
     * A limit's deadline is `locked_until`; a block's is `block_until`.
     */
    fun deadlineOf(
        isLimit: Boolean,
        lockedUntilMs: Long?,
        blockUntilMs: Long?,
    ): Long? = if (isLimit) lockedUntilMs else blockUntilMs
}
