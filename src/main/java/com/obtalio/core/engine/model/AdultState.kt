package com.obtalio.core.engine.model

/**
 * Subscription/lifecycle state.
 */
enum class AdultState {
    PENDING,
    TRIAL,
    ACTIVE,
    GRACE,
    RENEWAL_REQUIRED,
    RELEASED,
    REMOVED,
    BANNED;

    /** States that raise the parent-approval kiosk. TRIAL/ACTIVE/GRACE do not. */
    fun raisesKiosk(): Boolean = this in KIOSK_STATES

    companion object {
        /**
         * TRIAL, ACTIVE and GRACE are deliberately absent. An enum state not listed here never
         * raises the kiosk.
         */
        private val KIOSK_STATES = setOf(PENDING, RENEWAL_REQUIRED, RELEASED, REMOVED, BANNED)
    }
}
