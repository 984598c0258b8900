package com.obtalio.core.engine.policy

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.data.prefs.ClockAnchorStore
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.engine.report.TamperReporter
import kotlin.math.abs

/**
 * Detects a system-clock jump since the previous check and reports it through [TamperReporter].
 *
 * Within one boot the wall clock is compared against the elapsed clock; across a reboot the wall
 * clock is compared against the highest trusted time seen.
 */
object ClockGuard {
    private const val TAG = "AdultsClockGuard"

    /** Returns whether a clock jump was detected. The anchors are re-written on every call. */
    fun check(context: Context, trustedNowMs: Long): Boolean {
        val appContext = context.applicationContext

        return try {
            val anchors = ClockAnchorStore(appContext)
            val boot = DeviceProtectedPrefs.bootCount(appContext)
            val now = System.currentTimeMillis()
            val nowElapsed = SystemClock.elapsedRealtime()

            val jumped = when {
                // On the first check there is nothing to compare against; no jump is reported and
                // the anchors are written.
                !anchors.hasGuardAnchor -> false
                // Within one boot the wall clock and SystemClock.elapsedRealtime() should advance together.
                anchors.guardBoot == boot -> sameBootJump(anchors, now, nowElapsed)
                // Across a reboot there is no elapsed-clock reference: the wall clock must not land more
                // than two minutes behind the highest trusted time seen.
                else -> now < anchors.maxTrustedSeen - 120_000L
            }

            // Re-anchoring after a jump makes the next check measure from the new time, so one
            // jump is reported once.
            anchors.writeGuard(now, nowElapsed, boot)

            if (jumped) {
                TamperReporter.report("clock_jump", trustedNowMs, "offset_ms=${now - trustedNowMs}")
            }

            jumped
        }
        catch (e: Exception) {
            Log.e(TAG, "Clock check failed", e)
            // A failed check reports no jump.
            false
        }
    }

    /** Whether wall and elapsed clocks diverged by more than two minutes since the stored anchors. */
    private fun sameBootJump(anchors: ClockAnchorStore, wallMs: Long, elapsedMs: Long): Boolean =
        abs((wallMs - anchors.guardWallMs) - (elapsedMs - anchors.guardElapsedMs)) > 120_000L
}
