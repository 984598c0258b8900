package com.obtalio.core.engine.policy

import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Blocklist mode.
 *
 * Every app is allowed unless a session, a rule that is live right now or a
 * daily limit blocks it.
 */
object BlocklistDecider : PolicyDecider {

    override fun decide(
        pkg: String,
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        selfPackage: String,
        usedMinutesToday: (String) -> Int,
    ): Decision {
        // The order matches allowlist mode, so the floor check wins over never-block.
        if (pkg == selfPackage)
            return Decision.Allow

        // Never lock the child out of the launcher.
        if (pkg == snapshot.activeLauncher)
            return Decision.Allow

        if (snapshot.isBypassBlocked(pkg))
            return Decision.BlockFloor

        if (pkg in snapshot.neverBlock)
            return Decision.Allow

        // Sessions decide first; an app a session lets through still meets the checks below.
        when (mode.kiosk) {
            Kiosk.NONE -> {}

            // A session permits nothing outside what it named.
            Kiosk.STUDY, Kiosk.SLEEP ->
                if (!mode.allows(pkg)) return Decision.BlockSession

            // Only what the mode allows, or a lock-task pin, stays up.
            Kiosk.STATE ->
                if (!mode.allows(pkg) && pkg !in snapshot.lockTaskOnly)
                    return Decision.BlockState

            Kiosk.STRICT -> return Decision.BlockSession
        }

        // A State-allowed app reaches this check, unlike in allowlist mode, so live rules and
        // limits still apply to it.
        snapshot.activeBlock(pkg, nowMs)?.let { return Decision.BlockRule(it) }

        val limit = snapshot.limits[pkg]
        // usageMeasured is not consulted here, so the reading decides alone. For example, a limit
        // of 30 with 30 minutes used blocks.
        if (limit != null && usedMinutesToday(pkg) >= limit)
            return Decision.BlockLimit

        return Decision.Allow
    }
}
