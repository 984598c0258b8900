package com.obtalio.core.engine.billing

import android.content.Context
import android.util.Log
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.engine.model.AdultState

/**
 * Re-derives the cached state against the wall clock and persists a change.
 */
internal object LifecycleTicker {

    private const val TAG = "AdultsLifecycleTick"

    /** Returns the state persisted by this tick, or null when nothing changed. */
    fun evaluate(context: Context, nowMs: Long): String? {
        return try {
            val store = LifecycleStore(context.applicationContext)
            // A missing or unparseable cached state ends the tick early, with no alarm armed.
            val current = store.state?.let { parse(it) } ?: return null

            val derived = LifecycleEvaluator.evaluate(
                servedState = current,
                plan = store.plan,
                expiresAtMs = store.expiresAtMs,
                graceEndsAtMs = store.untilMs,
                lifetime = store.lifetime,
                nowMs = nowMs,
            )

            // Re-arm while a transition is still ahead and no alarm is armed, the armed one has
            // passed, or it lies beyond that transition.
            val next = LifecycleEvaluator.nextTransitionAtMs(
                expiresAtMs = store.expiresAtMs,
                graceEndsAtMs = store.untilMs,
                lifetime = store.lifetime,
                nowMs = nowMs,
            )
            if (next != null) {
                val armed = store.nextTransitionAtMs
                if (armed == null || armed <= nowMs || armed > next) {
                    TransitionAlarm.schedule(context, next)
                }
            }

            // The alarm is reconciled above this return, so it stays armed even when the state is
            // unchanged.
            if (derived == current) return null
            store.writeState(wire(derived))
            Log.d(TAG, "Lifecycle re-derived: ${wire(current)} -> ${wire(derived)}")
            wire(derived)
        } catch (e: Exception) {
            // Any failure is logged and reported as "nothing changed".
            Log.e(TAG, "Could not re-derive the lifecycle", e)
            null
        }
    }

    /**
     * Case-insensitive, and hyphens count as underscores, so "renewal-required" matches
     * RENEWAL_REQUIRED.
     */
    private fun parse(raw: String): AdultState? =
        AdultState.entries.firstOrNull { it.name.equals(raw.replace('-', '_'), ignoreCase = true) }

    /**
     * Keeps the underscores, e.g. "renewal_required", which parse reads back.
     */
    private fun wire(state: AdultState): String = state.name.lowercase()
}
