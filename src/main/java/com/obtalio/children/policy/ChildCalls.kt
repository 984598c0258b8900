package com.obtalio.children.policy

import com.obtalio.core.engine.policy.AllowlistDecider
import com.obtalio.core.engine.policy.Decision

/**
 * The call-block decisions, free of Android types: calls follow the phone app, so they are
 * blocked exactly when the policy would block the phone app itself.
 */
object ChildCalls {

    /** How long a cold process leaves the outgoing flag alone while no policy has been read. */
    const val COLD_START_HOLD_MS = 15_000L

    /**
     * Whether calls are blocked: only while enforcing an active policy, and only when the
     * allow-list decision for the phone app is not Allow. No phone app blocks nothing.
     */
    fun blocked(enforcing: Boolean, boundToQuietTime: Boolean, question: CallQuestion): Boolean {
        if (!enforcing || !boundToQuietTime) return false
        val phoneApp = question.phoneApp ?: return false
        return AllowlistDecider.decide(
            phoneApp,
            question.snapshot,
            question.mode,
            question.nowMs,
            question.selfPackage,
            question.usedMinutesToday,
        ) != Decision.Allow
    }

    /** A process is cold while nothing has been loaded and the hold has not run out. */
    fun coldStart(current: Boolean, elapsedMs: Long): Boolean =
        current && elapsedMs < COLD_START_HOLD_MS

    /**
     * The step that brings the outgoing flag in line with the decision. Cold starts change
     * nothing; a block needs enforcement, the armed screening role and a restriction that spares
     * internet calls.
     */
    fun outgoingStep(facts: OutgoingFacts): CallBlockStep {
        if (facts.coldStart) return CallBlockStep.NONE
        val wanted = facts.enforcing && facts.armed && facts.blocked && facts.sparesInternetCalls
        return when {
            wanted && !facts.restricted -> CallBlockStep.BLOCK
            !wanted && facts.restricted -> CallBlockStep.UNBLOCK
            else -> CallBlockStep.NONE
        }
    }

    /** Counts repeats of the same step; [CallBlockStep.NONE] (the flag took) starts afresh. */
    fun record(writes: CallWrites, step: CallBlockStep): CallWrites = when (step) {
        CallBlockStep.NONE -> CallWrites()
        writes.last -> writes.copy(repeats = writes.repeats + 1)
        else -> CallWrites(last = step)
    }

    /**
     * The phone app's minutes used today, read only when it has a limit. Without usage access
     * the limit counts as used up, so a limited phone app is blocked rather than left unlimited.
     */
    fun minutesForLimit(limitMinutes: Int?, haveUsageAccess: Boolean, read: () -> Int): Int = when {
        limitMinutes == null -> 0
        !haveUsageAccess -> limitMinutes
        else -> read()
    }
}
