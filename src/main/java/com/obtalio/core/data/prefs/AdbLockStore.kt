package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock

/**
 * One-shot ADB-lock arm record, in device-protected storage.
 *
 * The grace period is measured on the monotonic clock while still in the
 * boot that armed it, and on the wall clock after a reboot.
 */
class AdbLockStore(context: Context) {

    /**
     * Device-protected storage, so the arm record can be read before the first unlock after a
     * reboot.
     */
    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    /**
     * Read once when the store is built and compared with the boot count stored at arm time.
     */
    private val bootCount: Int = DeviceProtectedPrefs.bootCount(context.applicationContext)

    /**
     * Armed means only that the wall-anchor key exists, whatever its value.
     */
    val isArmed: Boolean get() = prefs.contains(KEY_ARMED_WALL)

    /** Whether the lock has been applied. */
    var applied: Boolean
        get() = prefs.getBoolean(KEY_APPLIED, false)
        set(v) {
            prefs.edit().putBoolean(KEY_APPLIED, v).apply()
        }

    /**
     * Write the arm anchors unless already armed. Existing anchors are
     * never rewritten, so the grace clock cannot be reset by arming again.
     *
     * @return true when this call performed the arm
     */
    fun armIfNew(wallNowMs: Long): Boolean {
        if (isArmed) return false
        // All anchors go in one edit, and applied is reset so every fresh arm starts unapplied.
        prefs.edit()
            .putLong(KEY_ARMED_WALL, wallNowMs)
            .putLong(KEY_ARMED_ELAPSED, SystemClock.elapsedRealtime())
            .putInt(KEY_ARMED_BOOT, bootCount)
            .putBoolean(KEY_APPLIED, false)
            .apply()
        return true
    }

    /**
     * Has the grace window elapsed? Same-boot arms use the monotonic clock
     * (immune to wall jumps). After a reboot the wall anchor is used instead,
     * fail-closed: an anchor already in the future counts as elapsed.
     */
    fun graceElapsed(wallNowMs: Long, graceMs: Long): Boolean {
        if (!isArmed) return false
        // A missing boot key reads as -1, which never equals the 0-or-greater value from
        // bootCount().
        if (prefs.getInt(KEY_ARMED_BOOT, -1) == bootCount) {
            val armedElapsed = prefs.getLong(KEY_ARMED_ELAPSED, 0L)
            // Example: armed at elapsed 10,000, now 70,000, grace 60,000 gives 60,000 >= 60,000,
            // so elapsed.
            return (SystemClock.elapsedRealtime() - armedElapsed) >= graceMs
        }
        val armedWall = prefs.getLong(KEY_ARMED_WALL, 0L)
        if (wallNowMs < armedWall) return true
        return (wallNowMs - armedWall) >= graceMs
    }

    /**
     * A zero or negative wall anchor is reported as null, not as a time.
     */
    fun armedAtWallMs(): Long? = prefs.getLong(KEY_ARMED_WALL, 0L).takeIf { it > 0 }

    /**
     * Removes the wall key, so isArmed turns false and the next armIfNew arms with new anchors.
     */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE = "adults_adb_lock"
        const val KEY_ARMED_WALL = "armed_wall_ms"
        const val KEY_ARMED_ELAPSED = "armed_elapsed_ms"
        const val KEY_ARMED_BOOT = "armed_boot_count"
        const val KEY_APPLIED = "applied"
    }
}
