package com.obtalio.core.engine.policy

/**
 * The packages one pass decided to suspend, and those it did not.
 */
internal data class VpnScanDecision(
    val toSuspend: Set<String>,
    val notSuspended: Set<String>,
)
