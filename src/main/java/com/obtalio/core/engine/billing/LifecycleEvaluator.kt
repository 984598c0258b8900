package com.obtalio.core.engine.billing

import com.obtalio.core.engine.model.AdultState

/**
 * Pure derivation of the adults state machine. Framework-free on purpose.
 */
object LifecycleEvaluator {

    const val PLAN_TRIAL = "trial"

    /**
     * Rules:
     *  - Server-owned states are final and not derivable locally:
     *    REMOVED/BANNED/RELEASED/PENDING ([SERVER_OWNED]).
     *  - RENEWAL_REQUIRED is sticky: once reported it stays until the server says otherwise.
     *  - [lifetime] -> ACTIVE.
     *  - Within the term -> TRIAL while the plan is the trial plan, else ACTIVE.
     *  - Past the term but within the grace window -> GRACE.
     *  - Past the grace window -> RENEWAL_REQUIRED.
     *  - No expiry known (a served state without an enforceable window) -> keep the served state.
     */
    fun evaluate(
        servedState: AdultState,
        plan: String?,
        expiresAtMs: Long?,
        graceEndsAtMs: Long?,
        lifetime: Boolean,
        nowMs: Long,
    ): AdultState {
        // Checked first, so a server-owned state outranks even a lifetime entitlement.
        if (servedState in SERVER_OWNED) return servedState
        // Comes before the lifetime check, so a lifetime flag never lifts RENEWAL_REQUIRED.
        if (servedState == AdultState.RENEWAL_REQUIRED) return AdultState.RENEWAL_REQUIRED
        if (lifetime) return AdultState.ACTIVE
        if (expiresAtMs == null) return servedState

        return when {
            // Strict less-than: at exactly expiresAtMs the term is over and GRACE or
            // RENEWAL_REQUIRED applies.
            nowMs < expiresAtMs ->
                if (plan == PLAN_TRIAL) AdultState.TRIAL else AdultState.ACTIVE
            // A null grace end means no grace at all: past the term goes straight to
            // RENEWAL_REQUIRED.
            graceEndsAtMs != null && nowMs < graceEndsAtMs -> AdultState.GRACE
            else -> AdultState.RENEWAL_REQUIRED
        }
    }

    /**
     * The earliest instant the derived state can change on its own: the end of the term, or
     * the end of grace. Null for a lifetime entitlement, an unknown expiry, or once fully past
     * the window, so the caller arms no alarm it does not need.
     */
    fun nextTransitionAtMs(
        expiresAtMs: Long?,
        graceEndsAtMs: Long?,
        lifetime: Boolean,
        nowMs: Long,
    ): Long? = when {
        // Uses the same boundaries as evaluate, so an alarm lands on the instant the derived state
        // flips.
        lifetime || expiresAtMs == null -> null
        nowMs < expiresAtMs -> expiresAtMs
        graceEndsAtMs != null && nowMs < graceEndsAtMs -> graceEndsAtMs
        else -> null
    }

    /** Never re-derived: the server has the authority and the device has no basis to supplant it. */
    private val SERVER_OWNED = setOf(
        AdultState.REMOVED,
        AdultState.BANNED,
        AdultState.RELEASED,
        AdultState.PENDING,
    )
}
