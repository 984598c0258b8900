package com.obtalio.core.engine.model

/**
 * A live session as the pure engine sees it. The session's scheduled end time is [endsAtMs];
 * [allowedPackages] is the session's set of allowed packages.
 *
 * [endedAtMs] non-null means the session ended EARLY — its remaining time is treated as 0.
 *
 * No wall-clock read here: [remainingMs] is computed against the `nowMs` passed in.
 */
data class SessionSnapshot(
    val clientId: String,
    val type: SessionType,
    val mandatory: Boolean,
    val allowedPackages: Set<String>,
    val endsAtMs: Long,
    /** When the session ended early; null = not ended early. */
    val endedAtMs: Long? = null,
    /** Mode name of the session; null = unnamed session. */
    val modeName: String? = null,
) {
    /** Remaining focus ms at [nowMs]; 0 once the end time has passed OR the session ended early. */
    fun remainingMs(nowMs: Long): Long = if (endedAtMs != null) 0L else (endsAtMs - nowMs).coerceAtLeast(0L)

    /** Is the session still running at [nowMs]? false if ended early OR the end time passed. */
    fun isOpen(nowMs: Long): Boolean = endedAtMs == null && remainingMs(nowMs) > 0L
}
