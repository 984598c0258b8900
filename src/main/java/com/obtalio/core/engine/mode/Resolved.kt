package com.obtalio.core.engine.mode

import com.obtalio.core.engine.model.AdultState

/**
 * What governs the tablet right now.
 */
data class Resolved(
    /** Shape of the resulting lockdown — see [Kiosk]. */
    val kiosk: Kiosk,
    /**
     * Packages the kiosk lets through, or null when none apply.
     */
    val allowed: Set<String>? = null,
    /** The state screen to raise, for [Kiosk.STATE]. Null otherwise. */
    val stateScreen: AdultState? = null,
    /** Human name of a named window (homework, focus). */
    val label: String? = null,
) {
    /** True when a kiosk mode governs. */
    val active: Boolean get() = kiosk != Kiosk.NONE
    /**
     * A null list and a missing package both give false, so a mode without a list lets nothing
     * through.
     */
    fun allows(pkg: String): Boolean = allowed?.contains(pkg) == true

    companion object {
        /**
         * NONE has allowed == null and active == false.
         */
        val NONE = Resolved(Kiosk.NONE)
    }
}
