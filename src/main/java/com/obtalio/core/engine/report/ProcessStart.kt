package com.obtalio.core.engine.report

import android.content.Context
import android.os.SystemClock
import android.os.UserManager
import android.util.Log
import com.obtalio.core.data.prefs.DeviceProtectedPrefs

/** When the process that is enforcing right now came up, and whether storage was locked at the time. */
object ProcessStart {
    private const val TAG = "ObtalioProcessStart"

    /** When this process started, in elapsed-realtime milliseconds. Reset by [mark]. */
    @Volatile
    var startedAtElapsed: Long = SystemClock.elapsedRealtime()
        private set

    /** True when storage was locked at the time of [mark]. */
    @Volatile
    var startedLocked = false
        private set

    fun mark(context: Context) {
        // Until this runs, startedAtElapsed is when this object was first loaded and startedLocked
        // is false.
        startedAtElapsed = SystemClock.elapsedRealtime()
        startedLocked = !isUserUnlocked(context)
        Log.i(
            TAG,
            "Process started ${startedAtElapsed / 1000}s after boot, " +
                "storage locked=$startedLocked",
        )
    }

    /**
     * Whether storage is unlocked this instant.
     *
     * Fails open: a missing service or a read that throws counts as unlocked.
     */
    fun isUserUnlocked(context: Context): Boolean = try {
        context.getSystemService(UserManager::class.java)?.isUserUnlocked ?: true
    } catch (e: Exception) {
        Log.w(TAG, "Could not read the unlock state", e)
        true
    }

    // Decided once per process; read only under the lock of kind().
    private var kind: BootKind? = null

    @Synchronized
    fun kind(context: Context): BootKind {
        // The kind is cached for the life of the process, so a later mark does not change it.
        kind?.let { return it }

        // The persisted boot count tells a first start since boot from a later restart.
        val firstSinceBoot = try {
            val prefs = DeviceProtectedPrefs.open(context.applicationContext, FILE)
            val bootCount = DeviceProtectedPrefs.bootCount(context)
            val seen = prefs.getInt(KEY_BOOT, -1)
            // Storing the new count means every later process in the same boot finds a match and
            // reports RESTART. apply writes in the background.
            if (seen != bootCount) {
                prefs.edit().putInt(KEY_BOOT, bootCount).apply()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // An unreadable marker counts as a restart.
            Log.w(TAG, "Could not read the boot marker", e)
            false
        }
        // startedLocked is read at this point, so mark must already have run for a locked start to
        // show as BOOT_LOCKED.
        return BootReport.kind(firstSinceBoot, startedLocked).also { kind = it }
    }

    private const val FILE = "obtalio_process_start"
    private const val KEY_BOOT = "last_boot_count"
}
