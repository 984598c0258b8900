package com.obtalio.core.engine.mode

import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * The kiosk's REACHABILITY contract: which packages the screen may treat as allowed.
 * Kept in one place so every caller asks the same rule.
 *
 * Reached through any of:
 *  • the resolved policy ([Resolved.allows]);
 *  • holding it without a tile (see [holdsWithoutATile]);
 *  • a surfaced never-block package.
 */
object KioskReach {

    /** True for a COMMITMENT shape whose own screen isn't drawn. */
    fun surfacesOverOwnScreen(shape: KioskShape, drawn: Boolean): Boolean =
        shape == KioskShape.COMMITMENT && !drawn

    /** A screenless floor always counts; one with a screen counts only once drawn. */
    fun floorCounts(hasScreen: Boolean, drawn: Boolean): Boolean = !hasScreen || drawn

    /**
     * The call facts [reachable] folds in, bundled so callers can't transpose two
     * booleans.
     */
    data class Calls(
        /** An emergency call is in progress. */
        val emergency: Boolean,
        /** A call is in progress. */
        val live: Boolean,
    )

    /**
     * Any one of the three routes is enough. A never-block package counts only while [surfaced].
     */
    fun reachable(
        packageName: String,
        desired: Resolved,
        snapshot: EnforcementSnapshot,
        surfaced: Boolean,
        calls: Calls? = null,
    ): Boolean =
        desired.allows(packageName) ||
            holdsWithoutATile(packageName, desired.kiosk, snapshot, surfaced, calls) ||
            (surfaced && packageName in snapshot.neverBlock)

    /**
     * Packages reachable without a tile. Without call facts: the lock-task-only lane.
     * Under [Kiosk.STRICT]: the gate doors, and the lock-task-only lane during an
     * emergency call. Otherwise: emergency dialers, and the lock-task-only lane when
     * surfaced or during a live call.
     */
    private fun holdsWithoutATile(
        packageName: String,
        kiosk: Kiosk,
        snapshot: EnforcementSnapshot,
        surfaced: Boolean,
        calls: Calls?,
    ): Boolean = if (calls == null) {
        /**
         * Without call facts, only the lock-task-only lane counts, whatever the kiosk.
         */
        packageName in snapshot.lockTaskOnly
    } else if (kiosk == Kiosk.STRICT) {
        // STRICT never admits emergency dialers here; the lock-task-only lane needs an emergency
        // call, and a live call alone is not enough.
        packageName in snapshot.gateDoors || (calls.emergency && packageName in snapshot.lockTaskOnly)
    } else {
        // Emergency dialers are reachable even with no call in progress.
        packageName in snapshot.emergencyDialers ||
            (packageName in snapshot.lockTaskOnly && (surfaced || calls.live))
    }

    /** Every kiosk except STRICT applies; STRICT only in the supervised shape. */
    fun appliesTo(kiosk: Kiosk, shape: KioskShape): Boolean =
        kiosk != Kiosk.STRICT || shape == KioskShape.SUPERVISED
}
