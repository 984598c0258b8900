package com.obtalio.core.engine.billing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.engine.model.AdultState
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks

/**
 * The transition detector - wakeups at the self-enforced lifecycle moments.
 *
 * This alarm fires at [LifecycleStore.nextTransitionAtMs], re-derives the stored state through
 * [LifecycleEvaluator], rewrites the stored state, starts [AppBlockerService] and schedules the
 * next transition.
 *
 * Re-derivation is unconditional: the derived state is always written, never compared against
 * the stored one first.
 */
class TransitionAlarm : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Nothing is re-derived while a teardown is in progress.
        if (EngineHooks.teardown.inProgress()) return
        val appContext = context.applicationContext
        val store = LifecycleStore(appContext)
        // Re-derive from the stored prior state, not from the intent.
        val prior = AdultState.entries.firstOrNull { it.name.equals(store.state.orEmpty().replace('-', '_'), true) }
        // With no usable prior state, nothing is written, the service is not started and no next
        // alarm is armed. The chain stops until something else schedules it.
        if (prior == null) {
            Log.d(TAG, "No stored lifecycle state - nothing to re-derive")
            return
        }
        // The alarm path passes no plan and no lifetime flag, so only the stored
        // expiry fields and the clock drive the result.
        val derived = LifecycleEvaluator.evaluate(
            servedState = prior,
            plan = null,
            expiresAtMs = store.expiresAtMs,
            graceEndsAtMs = store.untilMs,
            lifetime = false,
            nowMs = EngineHooks.nowMs(),
        )
        // Always write the derived state, even when it is unchanged.
        val stateWire = derived.name.lowercase()
        store.writeState(stateWire)
        AppBlockerService.start(appContext)
        // This reads the store after the write. A null next transition cancels the alarm instead
        // of arming one.
        schedule(appContext, store.nextTransitionAtMs)
        ReminderScheduler.reconcile(appContext)
    }

    companion object {
        private const val TAG = "AdultsTransition"
        /**
         * The same request code and intent are used in schedule and cancel, so both address one
         * alarm. FLAG_UPDATE_CURRENT replaces it rather than adding a second one.
         */
        private const val REQUEST_CODE = 0x1108

        /**
         * Arm the single imminent-transition alarm at [atMs], or clear it when [atMs] is null.
         * Uses an exact waking alarm when allowed, a best-effort idle alarm otherwise.
         */
        fun schedule(context: Context, atMs: Long?) {
            val am = context.getSystemService(AlarmManager::class.java) ?: return
            if (atMs == null) {
                cancel(context)
                return
            }
            // For example, atMs = now + 90_000 gives a wait of 90_000 ms, so the alarm fires 90 s
            // after arming.
            val wait = atMs - EngineHooks.nowMs()
            // A moment already reached arms nothing and leaves any alarm that is already armed in
            // place.
            if (wait <= 0L) return
            val pending = PendingIntent.getBroadcast(
                context, REQUEST_CODE, Intent(context, TransitionAlarm::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            // The elapsedRealtime delta is unaffected by wall-clock changes during the wait.
            val triggerAt = android.os.SystemClock.elapsedRealtime() + wait
            try {
                // On Android 12 and later, exact alarms need the exact-alarm permission. Without
                // it, the inexact idle alarm may fire late.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
                    return
                }
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
            } catch (e: Exception) {
                // A failure here is only logged, so the next transition stays unarmed until
                // schedule runs again.
                Log.e(TAG, "Could not arm the transition alarm", e)
            }
        }

        fun cancel(context: Context) {
            val am = context.getSystemService(AlarmManager::class.java) ?: return
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so there is
            // nothing to cancel.
            val pending = PendingIntent.getBroadcast(
                context, REQUEST_CODE, Intent(context, TransitionAlarm::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            ) ?: return
            am.cancel(pending)
            // This also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup finds
            // nothing.
            pending.cancel()
        }
    }
}
