package com.obtalio.core.engine.policy

import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Decides what happens to a package under the current snapshot and mode.
 */
interface PolicyDecider {
    /**
     * [mode] says whose time it is. [usedMinutesToday] defaults to `{ 0 }`.
     */
    fun decide(
        pkg: String,
        snapshot: EnforcementSnapshot,
        mode: Resolved,
        nowMs: Long,
        selfPackage: String,
        usedMinutesToday: (String) -> Int = { 0 },
    ): Decision
}
