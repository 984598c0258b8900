package com.obtalio.core.engine.session

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.engine.service.AppBlockerService

/**
 * Fires when an Adults session's time is up, so the lock is re-applied when the
 * timer runs out.
 *
 * Arms with [AlarmManager.setExactAndAllowWhileIdle] when exact alarms are allowed
 * (always below Android 12, otherwise per [AlarmManager.canScheduleExactAlarms]);
 * when they are not, it falls back to [AlarmManager.setAndAllowWhileIdle] instead of
 * not arming at all.
 */
class SessionEndAlarm : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Session deadline reached")

        // Let the blocker service re-evaluate the session state right away.
        AppBlockerService.start(context.applicationContext)
    }

    companion object {
        private const val TAG = "AdultsSessionAlarm"
        private const val REQUEST_CODE = 4370

        /** Arms the alarm `delayMs` from now on the monotonic clock; a non-positive delay cancels it instead. */
        fun schedule(context: Context, delayMs: Long) {
            val app = context.applicationContext
            // A zero or negative delay means the deadline has already passed, so any armed alarm
            // is dropped instead of firing at once.
            if (delayMs <= 0) {
                cancel(app)
                return
            }
            val am = app.getSystemService(AlarmManager::class.java) ?: return
            val intent = Intent(app, SessionEndAlarm::class.java)
            // The same request code and intent as in cancel; FLAG_UPDATE_CURRENT reuses the
            // existing PendingIntent, so rescheduling replaces the alarm instead of adding
            // another.
            val pi = PendingIntent.getBroadcast(
                app, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // Monotonic time ignores wall-clock changes. With elapsedRealtime 1 000 000 and a
            // delay of 30 000, the alarm triggers at 1 030 000.
            val triggerAt = SystemClock.elapsedRealtime() + delayMs
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
                }
            } catch (e: Exception) {
                // A failure to arm is logged, not thrown, so the caller carries on without an
                // alarm.
                Log.e(TAG, "Could not arm the session end alarm", e)
            }
        }

        fun cancel(context: Context) {
            val app = context.applicationContext
            val am = app.getSystemService(AlarmManager::class.java) ?: return
            val pi = PendingIntent.getBroadcast(
                app, REQUEST_CODE, Intent(app, SessionEndAlarm::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )
            // FLAG_NO_CREATE yields null when nothing was armed, which makes cancel a no-op then.
            if (pi != null) {
                am.cancel(pi)
                pi.cancel()
            }
        }
    }
}
