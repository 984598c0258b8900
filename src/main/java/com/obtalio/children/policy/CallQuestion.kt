package com.obtalio.children.policy

import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * One ask of the call-block decision. Everything the decision reads travels in here.
 *
 * [phoneApp] is null when the event carried no package. [usedMinutesToday] defaults to a table
 * that has used nothing.
 */
data class CallQuestion(
    val phoneApp: String?,
    val snapshot: EnforcementSnapshot,
    val mode: Resolved,
    val nowMs: Long,
    val selfPackage: String,
    val usedMinutesToday: (String) -> Int = { 0 },
)
