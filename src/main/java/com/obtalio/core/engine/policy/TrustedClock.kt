package com.obtalio.core.engine.policy

import android.content.Context
import android.os.SystemClock
import com.obtalio.core.data.prefs.ClockAnchorStore
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import com.obtalio.core.engine.spi.EngineClock
import kotlin.math.max

/**
 * Tamper-resistant [EngineClock], backed by [ClockAnchorStore].
 *
 * ## Cross-boot decay
 * `elapsedRealtime()` is boot-relative, so the anchor is meaningful only within
 * the boot that recorded it. On boot-count mismatch we return
 * `max(system, persisted floor)` — the highest time we have persisted — so a
 * backdated system clock cannot move the result below that floor.
 */
class TrustedClock(context: Context) : EngineClock {

    private val appContext = context.applicationContext
    private val anchors = ClockAnchorStore(appContext)
    /**
     * Read once at construction; an anchor is used only if it was recorded in this same boot.
     */
    private val bootCount: Int = DeviceProtectedPrefs.bootCount(appContext)

    // Elapsed-realtime of the last floor persist, read and written from any caller thread.
    @Volatile private var lastPersistedAtElapsed = 0L

    override fun nowMs(): Long {
        // Example: server time 1_000_000 anchored at elapsed 50_000, with elapsed now 80_000,
        // gives 1_030_000 whatever the system clock says.
        val now = if (anchors.hasAnchor &&
            anchors.anchorBoot == bootCount
        ) {
            // Same boot: extrapolate from the monotonic anchor.
            anchors.serverTimeAtAnchor +
                (SystemClock.elapsedRealtime() - anchors.anchorElapsed)
        } else {
            // No anchor for this boot. Fall back to the wall clock, floored by the
            // highest time we have persisted (at most ~FLOOR_PERSIST_INTERVAL_MS
            // stale), so a rolled-back system clock pegs to the floor.
            max(System.currentTimeMillis(), anchors.maxTrustedSeen)
        }
        persistFloorOccasionally(now)
        return now
    }

    /** True only when a same-boot server anchor is present. */
    fun hasServerAnchor(): Boolean = anchors.hasAnchor && anchors.anchorBoot == bootCount

    /** `serverTime ≈ systemTime + offset`, as stored by the anchor store. */
    fun serverOffsetMs(): Long = anchors.serverOffsetMs

    /**
     * Persist the floor at most once per [FLOOR_PERSIST_INTERVAL_MS] (monotonic), so
     * the persisted highest-seen time is at most about one interval stale while
     * disk writes stay rare.
     */
    private fun persistFloorOccasionally(now: Long) {
        val elapsed = SystemClock.elapsedRealtime()
        // Less than a minute after boot, the first call skips the write, because elapsed minus 0
        // is still under the interval.
        if (elapsed - lastPersistedAtElapsed < FLOOR_PERSIST_INTERVAL_MS) return
        lastPersistedAtElapsed = elapsed
        // Concurrent callers can both pass the check and each write; the interval limits writes
        // but does not make them exclusive.
        anchors.maxTrustedSeen = now
    }

    private companion object {
        const val FLOOR_PERSIST_INTERVAL_MS = 60_000L
    }
}
