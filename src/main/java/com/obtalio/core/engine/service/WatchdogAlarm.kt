package com.obtalio.core.engine.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.os.UserManager
import android.util.Log
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Self-re-arming alarm: each fire re-starts the foreground [AppBlockerService]
 * and schedules the next fire, so a killed blocker comes back within the
 * interval. The [ServiceWatchdog] JobService is the secondary net.
 */
class WatchdogAlarm : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Returns without re-arming, so before activation the alarm chain ends here.
        if (!EngineHooks.activated()) return

        // While the user is still locked, defer the blocker start to a later
        // fire; the alarm is re-armed below either way.
        try {
            val userManager = context.getSystemService(UserManager::class.java)
            // A missing UserManager is treated as unlocked and the start is attempted.
            if (userManager == null || userManager.isUserUnlocked) {
                context.startForegroundService(Intent(context, AppBlockerService::class.java))
            } else {
                Log.d(TAG, "Still locked - deferring the blocker start")
            }
        } catch (e: Exception) {
            Log.e(TAG, "The alarm could not start the blocker", e)
        }
        // Outside the try so the next fire is armed even when the start throws.
        schedule(context)
    }

    companion object {
        private const val TAG = "AdultsWatchdogAlarm"
        /**
         * schedule and cancel must use this code and the same Intent, or the FLAG_NO_CREATE lookup
         * in cancel finds nothing.
         */
        private const val REQUEST_CODE = 4203

        fun schedule(context: Context) {
            try {
                val alarmManager =
                    context.getSystemService(AlarmManager::class.java) ?: return
                // FLAG_UPDATE_CURRENT reuses one PendingIntent, so re-arming replaces the pending
                // alarm instead of adding another.
                val pending = PendingIntent.getBroadcast(
                    context,
                    REQUEST_CODE,
                    Intent(context, WatchdogAlarm::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Next fire in two minutes.
                val triggerAt =
                    SystemClock.elapsedRealtime() + 120_000L

                // Prefer an exact alarm; on 12+ without the exact-alarm grant,
                // fall back to a non-exact while-idle alarm.
                val canScheduleExact = Build.VERSION.SDK_INT < 31 ||
                    alarmManager.canScheduleExactAlarms()

                // Elapsed-realtime with WAKEUP ignores wall-clock changes and fires through sleep.
                if (canScheduleExact) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending
                    )
                } else {
                    // The system may deliver this later than triggerAt.
                    alarmManager.setAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Could not arm the watchdog alarm", e)
            }
        }

        /**
         * Stop the chain: cancels the alarm and the PendingIntent itself, if
         * one exists.
         */
        fun cancel(context: Context) {
            try {
                val alarmManager =
                    context.getSystemService(AlarmManager::class.java) ?: return
                val pending = PendingIntent.getBroadcast(
                    context,
                    REQUEST_CODE,
                    Intent(context, WatchdogAlarm::class.java),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                ) ?: return
                // Until the alarm is cancelled a queued fire would still arrive and re-arm the
                // chain.
                alarmManager.cancel(pending)
                // Cancelling the PendingIntent too makes a later FLAG_NO_CREATE lookup return
                // null.
                pending.cancel()
            } catch (e: Exception) {
                Log.e(TAG, "Could not cancel the watchdog alarm", e)
            }
        }
    }
}
