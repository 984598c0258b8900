package com.obtalio.children.sync

import android.util.Log
import com.obtalio.core.engine.mode.Resolved
import com.obtalio.core.engine.model.EnforcementSnapshot
import com.obtalio.core.engine.spi.KioskGate

/**
 * The kiosk reconciler's answer on the first launch of a process, while the first policy reading
 * is still in flight.
 *
 * While the enforcement snapshot is still [EnforcementSnapshot.EMPTY] and enforcement is on,
 * [sync] and [assertNow] are held back from [inner] for at most [COLD_START_HOLD_MS] after the
 * gate was created, so an empty snapshot is not taken as a policy that blocks nothing.
 *
 * Stand down is forwarded regardless of the hold.
 */
class ColdStartKioskGate(
    private val inner: KioskGate,
    private val snapshot: () -> EnforcementSnapshot,
    /** Whether enforcement is currently on. */
    private val enforcing: () -> Boolean,
    private val nowElapsed: () -> Long,
    /** Where the hold is announced; injectable so it can be observed without the framework log. */
    private val log: (String) -> Unit = { Log.i(TAG, it) },
) : KioskGate {

    // Read once at construction, so the hold counts from when the gate was created, not from the
    // first sync.
    private val startedAtElapsed = nowElapsed()

    /** Announce the hold at most once per process; the gate is asked on every resume. */
    @Volatile private var loggedHold = false

    override fun sync(
        desired: Resolved,
        foregroundPackage: String?,
        screenInteractive: Boolean,
        underKeyguard: Boolean,
        foregroundResumed: Boolean,
    ) {
        if (holding()) return
        inner.sync(desired, foregroundPackage, screenInteractive, underKeyguard, foregroundResumed)
    }

    override fun assertNow() {
        if (holding()) return
        inner.assertNow()
    }

    override fun standDown() {
        inner.standDown()
    }

    // All three must hold. The snapshot must be the EMPTY instance itself, compared by identity,
    // so any other instance ends the hold even if it is equal. Enforcement must be on. Under
    // 15,000 ms must have passed: a gate created at 1,000 and asked at 16,000 forwards.
    private fun holding(): Boolean {
        val holding = snapshot() === EnforcementSnapshot.EMPTY &&
            enforcing() &&
            nowElapsed() - startedAtElapsed < COLD_START_HOLD_MS
        if (holding && !loggedHold) {
            loggedHold = true
            log("Cold start: the kiosk waits for the policy before it reconciles")
        }
        return holding
    }

    companion object {
        private const val TAG = "ChildKioskGate"

        /**
         * The ceiling on how long a cold process may defer. The hold elapses whether or not a
         * policy ever arrived.
         */
        const val COLD_START_HOLD_MS = 15_000L
    }
}
