package com.obtalio.core.engine.policy

import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Allowlist mode.
 *
 * Only explicitly allowed packages may run. Everything else is blocked.
 *
 * The bypass floor and the never-block list are checked *before* the
 * allowlist.
 */
object AllowlistDecider : PolicyDecider {

    override fun decide(
        pkg: String,
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        selfPackage: String,
        usedMinutesToday: (String) -> Int,
    ): Decision {
        // The order is self, launcher, floor, then never-block. A package that is bypass-blocked
        // is blocked even when never-block also lists it.
        if (pkg == selfPackage)
            return Decision.Allow

        // The active launcher is always allowed.
        if (pkg == snapshot.activeLauncher)
            return Decision.Allow

        if (snapshot.isBypassBlocked(pkg))
            return Decision.BlockFloor

        if (pkg in snapshot.neverBlock)
            return Decision.Allow

        /*
            Strict blocks everything. Study and Sleep block what they do not
            allow and leave the rest to the checks below. State settles the
            app here either way: blocked unless the mode allows it or it is
            a lock-task pin, and allowed otherwise.
        */
        when (mode.kiosk) {
            Kiosk.NONE -> {}

            Kiosk.STUDY, Kiosk.SLEEP ->
                if (!mode.allows(pkg)) return Decision.BlockSession

            // State returns on both branches, so the allowlist, rules and limits never apply while
            // it is active.
            Kiosk.STATE -> {
                if (!mode.allows(pkg) && pkg !in snapshot.lockTaskOnly)
                    return Decision.BlockState

                return Decision.Allow
            }

            Kiosk.STRICT -> return Decision.BlockSession
        }

        // Reached only with no kiosk, or with a Study or Sleep app the mode allows. Such an app
        // must still be on the allowlist.
        if (pkg !in snapshot.allowedPackages)
            return Decision.BlockSession

        // Rules that are live right now still block.
        snapshot.activeBlock(pkg, nowMs)?.let { return Decision.BlockRule(it) }

        // Without a usage reading, a limited app is blocked rather than left unlimited.
        val limit = snapshot.limits[pkg]
        // For example, a limit of 60 with 60 minutes used blocks. A limit of 0 blocks at once.
        if (limit != null && (!snapshot.usageMeasured || usedMinutesToday(pkg) >= limit))
            return Decision.BlockLimit

        return Decision.Allow
    }
}
