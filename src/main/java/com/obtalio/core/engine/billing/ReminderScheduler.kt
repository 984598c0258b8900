package com.obtalio.core.engine.billing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.spi.EngineHooks

/**
 * The adults renewal-reminder ladder: alarms on a fixed K x interval grid around the expiry,
 * armed only for the slots inside the warning window [warnFromMs, untilMs).
 */
object ReminderScheduler {

    private const val TAG = "AdultsReminders"

    /** K runs both directions around the expiry: negative = ahead, positive = after. Inclusive. */
    const val GRID_HALF_WIDTH = 14
    private const val MILLIS_PER_HOUR = 3_600_000L
    /**
     * Request codes run from BASE_REQUEST_CODE + GRID_HALF_WIDTH + k: k=-14 gives 4300, k=14 gives
     * 4328. NOTIFICATION_ID sits outside that range.
     */
    const val BASE_REQUEST_CODE = 4300
    const val NOTIFICATION_ID = 4350

    /**
     * Fallback extra key, used only when no [com.obtalio.core.engine.EngineConfig] was wired or
     * it declares no reminder extra key.
     */
    private const val FALLBACK_EXTRA_K = "com.obtalio.core.engine.extra.REMINDER_K"

    /** The host-declared intent key the slot travels in. */
    val extraK: String get() =
        EngineConfigHolder.current()?.reminderExtraKey ?: FALLBACK_EXTRA_K

    /** Arm the future slots inside the window, disarm the rest. A re-run re-arms identically. */
    fun reconcile(context: Context) {
        if (EngineHooks.teardown.inProgress()) return
        val boundary = LifecycleStore(context.applicationContext)
        val expiry = boundary.expiresAtMs
        val intervalHours = boundary.intervalHours
        // No expiry or a non-positive interval disarms every slot.
        if (expiry == null || intervalHours <= 0) {
            cancelAll(context)
            return
        }
        // When either window bound is missing, this returns without disarming, so alarms already
        // armed stay.
        val windowStart = boundary.warnFromMs ?: return
        val graceEnd = boundary.untilMs ?: return
        val alarms = context.getSystemService(AlarmManager::class.java) ?: return
        val now = EngineHooks.nowMs()

        for (k in -GRID_HALF_WIDTH..GRID_HALF_WIDTH) {
            val slot = instantFor(expiry, intervalHours, k)
            // Half-open: a slot exactly at graceEnd is outside the window.
            val inWindow = slot in windowStart until graceEnd
            // Only in-window slots may create a PendingIntent. Others use NO_CREATE, so they only
            // find one that already exists.
            val pending = pendingIntent(context, k, create = inWindow)
            if (inWindow && slot >= windowStart) {
                // Past in-window slots are not re-armed; fireDueNow picks them up instead.
                if (pending != null && slot > now) schedule(alarms, pending, slot - now)
            } else if (pending != null) {
                // Outside the window: disarm it.
                alarms.cancel(pending)
                // Cancelling the PendingIntent as well makes a later NO_CREATE lookup return null
                // for this slot.
                pending.cancel()
            }
        }
    }

    /**
     * Picks the newest slot inside the window whose time has passed but that has not yet
     * fired, claims it once, and returns its K so the caller can post the same notification
     * the receiver would. Returns null if nothing is due or it already fired.
     */
    fun fireDueNow(context: Context, nowMs: Long): Int? {
        if (EngineHooks.teardown.inProgress()) return null
        val boundary = LifecycleStore(context.applicationContext)
        val expiry = boundary.expiresAtMs ?: return null
        val intervalHours = boundary.intervalHours
        if (intervalHours <= 0) return null
        val windowStart = boundary.warnFromMs ?: return null
        val graceEnd = boundary.untilMs ?: return null

        val newest =
            (-GRID_HALF_WIDTH..GRID_HALF_WIDTH)
                .filter {
                    val slot = instantFor(expiry, intervalHours, it)
                    // Inclusive of now: a slot due at exactly nowMs counts as passed.
                    slot in windowStart until graceEnd && slot <= nowMs
                }
                .maxOrNull()
                ?: return null
        // Once a slot has fired, it and every lower K are never returned again.
        if (boundary.lastFiredK != null && boundary.lastFiredK!! >= newest) return null
        boundary.lastFiredK = newest
        return newest
    }

    fun cancelAll(context: Context) {
        val alarms = context.getSystemService(AlarmManager::class.java) ?: return
        for (k in -GRID_HALF_WIDTH..GRID_HALF_WIDTH) {
            pendingIntent(context, k, create = false)?.let { pending ->
                alarms.cancel(pending)
                pending.cancel()
            }
        }
    }

    /** The k-th grid instant: the expiry moved by k x interval. */
    fun instantFor(expiresAtMs: Long, intervalHours: Int, k: Int): Long =
        expiresAtMs + k.toLong() * intervalHours.toLong() * MILLIS_PER_HOUR

    private fun pendingIntent(context: Context, k: Int, create: Boolean): PendingIntent? {
        val flags = (if (create) {
            PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_NO_CREATE
        }) or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(
            context,
            BASE_REQUEST_CODE + GRID_HALF_WIDTH + k,
            Intent(context, ReminderReceiver::class.java).putExtra(extraK, k),
            flags,
        )
    }

    /**
     * Exact, unless on API 31+ the exact-alarm capability is not granted; then inexact.
     * Measured on the elapsed-realtime clock, so a changed wall clock does not move it.
     */
    private fun schedule(alarms: AlarmManager, pending: PendingIntent, delayMs: Long) {
        val triggerAt = SystemClock.elapsedRealtime() + delayMs
        try {
            // canScheduleExactAlarms exists only from API 31 (S), hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !alarms.canScheduleExactAlarms()
            ) {
                alarms.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pending)
            } else {
                alarms.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerAt,
                    pending,
                )
            }
        } catch (e: Exception) {
            // A failure is logged, and reconcile moves on to the remaining slots.
            Log.e(TAG, "Could not arm a renewal reminder", e)
        }
    }
}
