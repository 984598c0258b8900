package com.obtalio.core.engine.service

/**
 * Chooses which pass to run. Pure: every input the decision reads is a plain
 * boolean, so the contract it encodes is verifiable on the plain JVM.
 */
object EnforcementPass {

    /**
     * Branch order is priority: teardown first, then ownership, so a non-owner can never reach
     * LIFTED or any pass that releases.
     */
    fun kind(
        tearingDown: Boolean,
        deviceOwner: Boolean,
        enforcing: Boolean,
        snapshotLoaded: Boolean
    ): PassKind = when {
        // A teardown is in progress.
        tearingDown -> PassKind.TEARDOWN
        // Nothing here is ours yet.
        !deviceOwner -> PassKind.IDLE
        // Off, and we KNOW it's off: the one non-full pass that may release.
        !enforcing -> PassKind.LIFTED
        // On, but the snapshot isn't loaded yet — hold what is there, release
        // nothing, so an empty pre-load view can't strip blocked apps.
        !snapshotLoaded -> PassKind.HOLD
        else -> PassKind.FULL
    }
}
