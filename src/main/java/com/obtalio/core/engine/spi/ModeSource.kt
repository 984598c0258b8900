package com.obtalio.core.engine.spi

import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Computes the active [Resolved] from the current snapshot at [nowMs].
 */
fun interface ModeSource {
    fun resolve(snapshot: EnforcementSnapshot, nowMs: Long): Resolved
}
