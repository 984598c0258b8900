package com.obtalio.children.sync

import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.ModeResolver
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.spi.ModeSource
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * A [ModeSource] that resolves the parent's custom modes.
 *
 * A lifecycle state that raises kiosk wins over any mode. Otherwise the resolved posture is
 * narrowed by the run's own rules - see [ChildRunRemovals]. The end time is read from the same
 * snapshot the posture came from, so a schedule boundary passing between two reads cannot leave
 * the two answers describing different moments.
 */
object ChildModes : ModeSource {

    override fun resolve(snapshot: EnforcementSnapshot, nowMs: Long): Resolved {
        val state = snapshot.lifecycle.state
        // A kiosk-raising state wins, so custom modes are not resolved at all.
        if (state != null && state.raisesKiosk()) {
            return Resolved(Kiosk.STATE, snapshot.lifelineTiles, state)
        }
        val resolved = ModeResolver.resolve(snapshot, nowMs)
        // Same snapshot and nowMs as the posture, so both answers describe one moment.
        val endsAt = ModeResolver.endsAtMs(snapshot, nowMs)
        return ChildRunRemovals.narrow(resolved, endsAt, nowMs)
    }

    /**
     * Epoch millis at which the active mode ends, or null when it does not or when a state is
     * forcing kiosk.
     */
    fun endsAtMs(snapshot: EnforcementSnapshot, nowMs: Long): Long? {
        val state = snapshot.lifecycle.state
        // Mirrors the check in resolve, so no end is reported while a state forces kiosk.
        if (state != null && state.raisesKiosk()) return null
        return ModeResolver.endsAtMs(snapshot, nowMs)
    }
}
