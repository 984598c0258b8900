package com.obtalio.children.sync

import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.model.SessionType

object StrictSilenceRule {
    fun next(
        snapshot: EnforcementSnapshot,
        nowMs: Long,
        enforcing: Boolean,
        silenced: Boolean
    ): SilenceStep {
        // Outside enforcement, any silencing still in place is undone, whatever the snapshot
        // holds.
        if (!enforcing) return if (silenced) SilenceStep.RESTORE else SilenceStep.NONE
        // Nothing has been served yet, so leave things as they are until something is.
        if (snapshot === EnforcementSnapshot.EMPTY) return SilenceStep.NONE

        // A **strict** session, open at nowMs.
        val running = strictRunning(snapshot, nowMs)
        // Only a change of state yields a step, so repeating the same inputs returns NONE.
        return when {
            running && !silenced -> SilenceStep.SILENCE
            !running && silenced -> SilenceStep.RESTORE
            else -> SilenceStep.NONE
        }
    }

    private fun strictRunning(snapshot: EnforcementSnapshot, nowMs: Long): Boolean {
        // No session counts as not strict.
        val session = snapshot.session ?: return false
        return session.type == SessionType.STRICT && session.isOpen(nowMs)
    }
}
