package com.obtalio.children.sync

object ChildEntitlement {

    /**
     * Served modes that lift protection. A null mode or a supervisorPresent that isn't true also
     * means no protection.
     */
    private val LIFTING_MODES = setOf("default", "ended", "locked")

    /** Whether `servedMode` still keeps a protection mode on the device: only when the
     *  supervisor is confirmed present and a mode is recorded that doesn't lift. Pure. */
    fun protects(servedMode: String?, supervisorPresent: Boolean?): Boolean =
        supervisorPresent == true && servedMode != null && servedMode !in LIFTING_MODES

    fun protects(served: ServedLapse): Boolean =
        protects(served.mode, served.supervisorPresent)

    /** Whether the served mode is `ended`. Pure. */
    fun lapsed(served: ServedLapse): Boolean =
        served.mode == "ended"

    /**
     * Resolve the child's displayed state.
     *
     *  - protecting                   → shown as-is
     *  - not protecting + lapsed      → "expired"
     *  - not protecting + "active"    → "pending"
     *  - otherwise                    → shown as-is
     */
    fun shownState(
        meState: String,
        protecting: Boolean,
        lapsed: Boolean,
    ): String = when {
        // Lapse is checked before "active", so a served "ended" shows "expired" even when meState
        // is "active".
        !protecting && lapsed -> "expired"
        !protecting && meState == "active" -> "pending"
        else -> meState
    }
}
