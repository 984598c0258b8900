package com.obtalio.core.engine.mode

import com.obtalio.core.engine.KioskShape
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * The lock-task package list [KioskController] hands DPM before entering
 * [kiosk], kept as a PURE function of its inputs — no `Context`, no DPM, no
 * PackageManager — so it is testable without a device.
 */
object KioskLockTask {

    /**
     * @param allowed the kiosk's own allowed packages.
     * @param self this app's package, always included outside [Kiosk.NONE].
     * @param shape [KioskShape.SUPERVISED] adds the snapshot's gate doors.
     * @param emergencyCall for a supervised [Kiosk.STRICT] kiosk, also adds the
     *   snapshot's lock-task-only packages.
     */
    fun packages(
        kiosk: Kiosk,
        allowed: Set<String>,
        snapshot: EnforcementSnapshot,
        self: String,
        shape: KioskShape,
        emergencyCall: Boolean = false,
    ): Set<String> = when (kiosk) {
        // An empty list, so an empty lock-task allowlist.
        Kiosk.NONE -> setOf()
        // Supervised: self plus the gate doors, and the lock-task-only lane only
        // during an emergency call. Otherwise self alone.
        Kiosk.STRICT -> if (shape == KioskShape.SUPERVISED) {
            // [allowed] is ignored for STRICT, so no tile package enters lock task through it.
            buildSet {
                add(self)
                addAll(snapshot.gateDoors)
                if (emergencyCall) {
                    addAll(snapshot.lockTaskOnly)
                }
            }
        } else {
            // Unsupervised STRICT pins this app alone.
            setOf(self)
        }
        // STATE always adds the gate doors and the lock-task-only lane, whatever the shape.
        Kiosk.STATE -> buildSet {
            add(self)
            addAll(allowed)
            addAll(snapshot.lockTaskOnly)
            addAll(snapshot.gateDoors)
        }
        // Sets collapse duplicates, such as [self] also appearing in [allowed].
        Kiosk.STUDY, Kiosk.SLEEP -> buildSet {
            add(self)
            addAll(allowed)
            addAll(snapshot.lockTaskOnly)
            // Gate doors only for the supervised shape.
            if (shape == KioskShape.SUPERVISED) addAll(snapshot.gateDoors)
        }
    }
}
