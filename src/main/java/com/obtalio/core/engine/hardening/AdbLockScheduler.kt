/*
 * Decides when the debugging-features user restriction is set or cleared through the device-owner
 * policy manager. armIfNew stores the first arm time and sets a wakeup alarm grace milliseconds
 * later. The alarm's receiver calls enforceIfDue, which checks teardown, enforcement, device-owner
 * status and the server snapshot before acting. The store holds the shared state: graceElapsed
 * compares against its arm timestamp, and applied reports its applied flag. cancel in the
 * companion removes a pending alarm by rebuilding the same request code and intent.
 */
package com.obtalio.core.engine.hardening

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.os.UserManager
import android.util.Log
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.AdbLockGate
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Arms the adb lock and applies it once the grace window has passed.
 */
@Singleton
class AdbLockScheduler @Inject constructor(
    @ApplicationContext context: Context,
    private val store: AdbLockStore,
) : AdbLockGate {

    private val appContext = context.applicationContext

    /**
     * Records the arm time once and schedules the alarm. Re-arming does not
     * move the window; the store keeps the first timestamp.
     */
    fun armIfNew() {
        // The store returns false when an arm time already exists, so a repeat call schedules no
        // second alarm.
        if (!store.armIfNew(System.currentTimeMillis())) return
        Log.d(TAG, "adb lock armed, applying in ${grace()} ms")
        scheduleAlarm(grace())
    }

    override fun graceElapsed(): Boolean =
        store.graceElapsed(System.currentTimeMillis(), grace())

    /**
     * Falls back to 180000 ms, three minutes, when no engine config is loaded.
     */
    private fun grace(): Long =
        EngineConfigHolder.current()?.adbLockGraceMs ?: 180_000L

    override fun applied(): Boolean = store.applied

    /**
     * Applies the ban when the grace window has passed and it is not yet in
     * place, or lifts it when the server no longer asks for it. Called by
     * AdbLockReceiver.
     */
    fun enforceIfDue() {
        if (EngineHooks.teardown.inProgress() || !EngineHooks.enforcing()) return
        val dpm = DeviceOwnerManager(appContext)
        if (!dpm.isDeviceOwner()) return

        // The server decides whether the adb ban stays in place.
        val snapshot = EngineHooks.snapshot()
        // Lifting ignores the grace window and only clears a restriction the store records as
        // applied.
        if (!snapshot.hardening.lockAdb) {
            if (store.applied) {
                dpm.setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES, false)
                store.applied = false
                Log.d(TAG, "adb lock lifted by the server")
            }
            return
        }

        // Applying needs the grace window to have passed and the applied flag to be clear, so a
        // repeated alarm does not set the restriction twice.
        if (!graceElapsed() || store.applied) return

        dpm.setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES, true)
        store.applied = true
        Log.d(TAG, "adb lock applied")
    }

    private fun scheduleAlarm(delayMs: Long) {
        val alarmManager = appContext.getSystemService(AlarmManager::class.java) ?: return
        val pending = PendingIntent.getBroadcast(
            appContext,
            REQUEST_CODE,
            Intent(appContext, AdbLockReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val triggerAt = SystemClock.elapsedRealtime() + delayMs
        try {
            // On Android 12 and later without exact-alarm permission, an inexact alarm is used, so
            // it may fire later than grace; either call can throw, and that is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
            }
        } catch (t: Exception) {
            Log.e(TAG, "Could not arm the adb lock alarm", t)
        }
    }

    companion object {
        private const val TAG = "AdultsAdbLock"
        private const val REQUEST_CODE = 4390

        /**
         * FLAG_NO_CREATE yields null when no matching pending intent exists, making cancel a
         * no-op; the intent and request code must match scheduleAlarm's for the lookup to find it.
         */
        fun cancel(context: Context) {
            val app = context.applicationContext
            val alarmManager = app.getSystemService(AlarmManager::class.java) ?: return
            val pending = PendingIntent.getBroadcast(
                app,
                REQUEST_CODE,
                Intent(app, AdbLockReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
            ) ?: return
            alarmManager.cancel(pending)
            pending.cancel()
        }
    }
}
