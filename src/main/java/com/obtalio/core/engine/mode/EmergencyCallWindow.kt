package com.obtalio.core.engine.mode

import com.obtalio.core.engine.model.EnforcementSnapshot

/**
 * Decides whether an emergency call may go ahead while strict enforcement is due.
 *
 * The window opens when an emergency dialer is resumed in front, and stays open
 * while a call is under way or a lock-task-only app is in front. A change of the
 * keyguard state with no call under way closes it.
 */
class EmergencyCallWindow(
    private val nowElapsed: () -> Long,
    /** Whether a call is currently in progress. */
    private val callUnderWay: () -> Boolean,
) {
    @Volatile private var emergencyDialerSeenAt: Long? = null

    @Volatile private var open = false

    @Volatile private var underKeyguardThen = false

    fun allows(strictDue: Boolean, front: Front?, snapshot: EnforcementSnapshot): Boolean {
        // Closing also forgets the dialer sighting, so the next strict period starts closed.
        if (!strictDue || snapshot.emergencyDialers.isEmpty()) {
            close()
            return false
        }
        // Without front information the last decision stands unchanged.
        if (front == null) return open

        val now = nowElapsed()
        val foreground = front.foregroundPackage.takeIf { front.resumed }

        if (foreground != null && foreground in snapshot.emergencyDialers) {
            emergencyDialerSeenAt = now
        } else if (front.underKeyguard != underKeyguardThen) {
            emergencyDialerSeenAt = null

            // A keyguard change in either direction keeps the window only while a
            // call is still under way.
            open = open && callUnderWay()
        }
        // Recorded on every call that has a front, so later calls compare against it.
        underKeyguardThen = front.underKeyguard

        val recentlyDialed =
            emergencyDialerSeenAt?.let { now - it <= GRACE_MS } ?: false

        // Only the grace period can open the window. A call or a lock-task-only app in front can
        // keep it open, but never open it.
        open =
            recentlyDialed || open && (
                callUnderWay() ||
                    foreground != null && foreground in snapshot.lockTaskOnly
            )
        return open
    }

    fun close() {
        emergencyDialerSeenAt = null
        open = false
    }

    data class Front(
        val foregroundPackage: String?,
        val resumed: Boolean,
        val underKeyguard: Boolean,
    )

    companion object {
        // How long the window stays open after an emergency dialer was last seen in front.
        const val GRACE_MS = 2_500L
    }
}
