package com.obtalio.core.engine.billing

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.engine.R
import com.obtalio.core.engine.spi.EngineHooks
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Posts one renewal reminder. Deliberately thin: the slot decisions live in the scheduler;
 * this class only builds the notification from the prefs it reads.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A teardown in flight is not the moment to post notifications.
        if (EngineHooks.teardown.inProgress()) return
        val store = LifecycleStore(context.applicationContext)
        // Without a known expiry there is nothing to remind about.
        val expiresAtMs = store.expiresAtMs ?: return
        val now = EngineHooks.nowMs()

        // A slot is posted once. The worker and the alarm both route here, so an intent whose
        // slot is not newer than the last fired one is not shown.
        val tappedK = intent.getIntExtra(ReminderScheduler.extraK, Int.MIN_VALUE)
        // Int.MIN_VALUE marks a missing slot extra; the grid only spans -14..14.
        if (tappedK == Int.MIN_VALUE) return
        if (store.lastFiredK != null && store.lastFiredK!! >= tappedK) return
        // The slot is claimed before posting, so if posting fails that slot is not shown later.
        store.lastFiredK = tappedK

        try {
            notify(context.applicationContext, expiresAtMs, now, store)
        } catch (e: Exception) {
            Log.e(TAG, "Could not post the renewal reminder", e)
        }
        // Re-arm the ladder so the following slot is ready.
        ReminderScheduler.reconcile(context.applicationContext)
    }

    private fun notify(
        context: Context,
        expiresAtMs: Long,
        nowMs: Long,
        store: LifecycleStore,
    ) {
        val notifications =
            context.getSystemService(NotificationManager::class.java) ?: return
        ensureChannel(notifications, context)

        // Before the expiry the title names the day. At or after it, the title counts the grace
        // days left.
        val (title, body) = if (nowMs < expiresAtMs) {
            val day = formatDay(expiresAtMs)
            context.getString(R.string.notif_expires_on, day) to
                context.getString(R.string.notif_renew_to_keep)
        } else {
            // Without a grace end the expiry stands in, so the count clamps to 1.
            val graceEnd = store.untilMs ?: expiresAtMs
            // Ceiling division, never below 1: 1.5 days left shows 2, and 0 or less shows 1.
            val days = (((graceEnd - nowMs) + DAY_MS - 1) / DAY_MS).coerceAtLeast(1).toInt()
            context.resources.getQuantityString(R.plurals.notif_grace_days, days, days) to
                context.getString(R.string.notif_grace_body)
        }

        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_engine_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(openApp(context))
            .build()

        // The same id every time: a newer reminder replaces the previous one instead of
        // stacking below it.
        notifications.notify(ReminderScheduler.NOTIFICATION_ID, notification)
    }

    private fun openApp(context: Context): PendingIntent? {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return null
        // FLAG_UPDATE_CURRENT refreshes the launch intent under the same request code on each
        // post.
        return PendingIntent.getActivity(
            context,
            ReminderScheduler.NOTIFICATION_ID,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun ensureChannel(notifications: NotificationManager, context: Context) {
        // The channel is created only when absent.
        if (notifications.getNotificationChannel(CHANNEL_ID) != null) return
        notifications.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.subscription_channel),
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
    }

    /**
     * Digits stay Latin even inside Arabic text. This is why the locale is built explicitly
     * instead of formatting against the platform default.
     */
    private fun getLocale(): Locale =
        if (AppLocales.active == "en") Locale.ENGLISH else Locale.forLanguageTag(ARABIC_LATIN_DIGITS)

    private fun formatDay(epochMillis: Long): String = try {
        DateTimeFormatter.ofPattern(DAY_PATTERN, getLocale())
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(epochMillis))
    } catch (e: Exception) {
        // On failure the day is empty, and the reminder still posts with the rest of its text.
        Log.w(TAG, "Could not format the expiry day", e)
        ""
    }

    private companion object {
        const val TAG = "AdultsReminder"

        const val CHANNEL_ID = "subscription"
        /**
         * Arabic, Egypt region, with the Unicode "nu-latn" extension selecting Latin digits.
         */
        const val ARABIC_LATIN_DIGITS = "ar-EG-u-nu-latn"
        const val DAY_PATTERN = "EEEE d MMMM"
        /**
         * 86,400,000 ms.
         */
        const val DAY_MS = 24 * 60 * 60_000L
    }
}
