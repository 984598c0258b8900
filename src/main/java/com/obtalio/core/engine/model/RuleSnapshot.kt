package com.obtalio.core.engine.model

import com.obtalio.core.engine.mode.DailyWindow

/**
 * A rule as the pure engine sees it. ALWAYS has a [target].
 *
 * The rich fields carry the per-rule enforcement policy:
 *  - [blockUntilMs] / [lifetime]: a Block's explicit lifetime — null until (epoch ms), or "forever".
 *  - [lockedUntilMs] / [lifetime]: the lifetime lock on a rule (any kind) — null not locked, or "forever".
 *  - [isSite]: this rule targets a website rather than an app.
 *
 * Pure computed predicates over epoch ms.
 */
data class RuleSnapshot(
    val id: String,
    val target: String,
    val kind: RuleKind,
    val minutesPerDay: Int? = null,
    val mandatory: Boolean = false,
    val blockUntilMs: Long? = null,        // Block lifecycle end; null = no timer
    val lockedUntilMs: Long? = null,       // lock end; null = unlocked
    val lifetime: Boolean = false,         // Block / lock is "forever"
    val isSite: Boolean = false,           // website rule vs an app rule
    /**
     * A recurring daily window — a Block is only active while the window is open. Null = an always-on rule.
     */
    val window: DailyWindow? = null,
) {
    /** This rule is gated by a daily window. */
    val windowed: Boolean get() = window != null

    /** An active Block at [nowMs]: a BLOCK that's lifetime OR whose blockUntilMs hasn't passed. */
    fun isActiveBlock(nowMs: Long): Boolean {
        if (kind != RuleKind.BLOCK) return false
        // A null blockUntilMs means open-ended and live; a timer equal to nowMs already counts as
        // expired.
        val live = lifetime || blockUntilMs == null || blockUntilMs > nowMs
        // A null window leaves the Block active at any time of day.
        return live && (window?.isOpen(nowMs) ?: true)   // a windowed Block is only active while its window is open
    }

    /**
     * A PLAIN (un-windowed) live Block — lifetime, open-ended, or with a timer that hasn't passed.
     */
    fun isPlainBlock(nowMs: Long): Boolean =
        kind == RuleKind.BLOCK && window == null && (lifetime || blockUntilMs == null || blockUntilMs > nowMs)

    /** Remaining ms of a Block at [nowMs]; [Long.MAX_VALUE] when lifetime or untimed, 0 when not a BLOCK or expired. */
    fun blockRemainingMs(nowMs: Long): Long = when {
        kind != RuleKind.BLOCK -> 0L
        lifetime -> Long.MAX_VALUE
        // Until 10_000 at now 4_000 gives 6_000; once nowMs passes the timer it clamps to 0. The
        // daily window is not consulted here.
        blockUntilMs != null -> (blockUntilMs - nowMs).coerceAtLeast(0L)
        else -> Long.MAX_VALUE   // a BLOCK whose lifetime is open (not forever, no timer) is a live block
    }

    /** Remaining ms of the lifetime lock at [nowMs]; [Long.MAX_VALUE] forever, 0 when unlocked/expired. */
    fun lockedRemainingMs(nowMs: Long): Long = when {
        // The lifetime flag is shared with Block lifetime, so any lifetime rule reports a forever
        // lock even when lockedUntilMs is null.
        lifetime -> Long.MAX_VALUE
        lockedUntilMs != null -> (lockedUntilMs - nowMs).coerceAtLeast(0L)
        else -> 0L
    }
}
