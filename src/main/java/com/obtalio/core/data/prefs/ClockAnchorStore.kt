package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock

/**
 * Clock anchor plus a guard record, in device-protected storage.
 *
 * The anchor holds the server time together with elapsedRealtime and the
 * boot count at the moment of anchoring; the guard holds a wall time,
 * elapsed time and boot count written by the caller.
 */
class ClockAnchorStore(context: Context) {

    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    // --- anchor -------------------------------------------------------

    val anchorBoot: Int get() = prefs.getInt(KEY_ANCHOR_BOOT, -1)
    val anchorElapsed: Long get() = prefs.getLong(KEY_ANCHOR_ELAPSED, 0L)
    val serverTimeAtAnchor: Long get() = prefs.getLong(KEY_SERVER_TIME, 0L)
    /**
     * Both parts are required: server time defaults to 0 and the boot defaults to -1 when never
     * anchored.
     */
    val hasAnchor: Boolean get() = serverTimeAtAnchor > 0L && anchorBoot >= 0

    /** The largest value recorded; the setter only ever moves it up. */
    var maxTrustedSeen: Long
        get() = prefs.getLong(KEY_MAX_TRUSTED, 0L)
        set(value) {
            // Equal or lower values skip the write, and apply() updates the in-memory value at
            // once, so later reads see the new maximum.
            if (value > maxTrustedSeen) {
                prefs.edit().putLong(KEY_MAX_TRUSTED, value).apply()
            }
        }

    /** Server minus wall at anchor time. */
    val serverOffsetMs: Long get() = prefs.getLong(KEY_SERVER_OFFSET, 0L)

    /**
     * Overwrites any earlier anchor. Example: server 1,000,500 and wall 1,000,000 store an offset
     * of 500, with the server ahead.
     */
    fun anchor(serverTimeMs: Long, wallNowMs: Long, bootCount: Int) {
        prefs.edit()
            .putLong(KEY_SERVER_TIME, serverTimeMs)
            .putLong(KEY_ANCHOR_ELAPSED, SystemClock.elapsedRealtime())
            .putInt(KEY_ANCHOR_BOOT, bootCount)
            .putLong(KEY_SERVER_OFFSET, serverTimeMs - wallNowMs)
            .apply()
    }

    // --- guard --------------------------------------------------------

    val hasGuardAnchor: Boolean get() = prefs.getInt(KEY_GUARD_BOOT, -1) >= 0

    /**
     * These read 0 or -1 when no guard was written, so check hasGuardAnchor first.
     */
    val guardWallMs: Long get() = prefs.getLong(KEY_GUARD_WALL, 0L)
    val guardElapsedMs: Long get() = prefs.getLong(KEY_GUARD_ELAPSED, 0L)
    val guardBoot: Int get() = prefs.getInt(KEY_GUARD_BOOT, -1)

    /**
     * The caller passes elapsed time, unlike anchor(), which reads it here. A negative bootCount
     * would make hasGuardAnchor read false.
     */
    fun writeGuard(wallMs: Long, elapsedMs: Long, bootCount: Int) {
        prefs.edit()
            .putLong(KEY_GUARD_WALL, wallMs)
            .putLong(KEY_GUARD_ELAPSED, elapsedMs)
            .putInt(KEY_GUARD_BOOT, bootCount)
            .apply()
    }

    /**
     * Wipes the anchor, the guard and maxTrustedSeen together, so maxTrustedSeen starts again from
     * 0.
     */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE = "adults_clock_anchor"
        const val KEY_ANCHOR_BOOT = "anchor_boot"
        const val KEY_ANCHOR_ELAPSED = "anchor_elapsed"
        const val KEY_SERVER_TIME = "server_time_at_anchor"
        const val KEY_MAX_TRUSTED = "max_trusted_seen"
        const val KEY_SERVER_OFFSET = "server_offset_ms"
        const val KEY_GUARD_WALL = "guard_wall_ms"
        const val KEY_GUARD_ELAPSED = "guard_elapsed_ms"
        const val KEY_GUARD_BOOT = "guard_boot_count"
    }
}
