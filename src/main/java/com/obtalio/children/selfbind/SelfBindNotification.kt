package com.obtalio.children.selfbind

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.obtalio.children.R
import com.obtalio.core.data.locale.AppLocales

/**
 * The self-bind notification. While the phone's pairing dialog covers the app, the child types the
 * pairing code straight into it ([show]); it then follows the bind ([working]) to its [result].
 */
object SelfBindNotification {

    private const val TAG = "SelfBindNotification"
    private const val CHANNEL_ID = "selfbind"
    private const val NOTIFICATION_ID = 4390
    private const val ACTION_CODE = "com.obtalio.children.selfbind.PAIRING_CODE"
    private const val KEY_CODE = "code"

    /** Registered once per process, the first time the code is asked for. */
    @Volatile private var receiverRegistered = false

    /** Hands a code typed into the notification to the session. */
    private val codeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(KEY_CODE)?.toString()?.trim()
            if (!code.isNullOrEmpty()) SelfBindSession.submitCode(context, code)
        }
    }

    /** Asks for the pairing code, with a reply field on the notification itself. */
    fun show(context: Context) {
        registerReceiver(context)
        val text = AppLocales.wrap(context)
        val input = RemoteInput.Builder(KEY_CODE).setLabel(text.getString(R.string.selfbind_pairing_code)).build()
        val reply = PendingIntent.getBroadcast(
            context, NOTIFICATION_ID, Intent(ACTION_CODE).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        val action = Notification.Action.Builder(null, text.getString(R.string.selfbind_notif_send), reply)
            .addRemoteInput(input)
            .build()
        post(context, builder(context, text.getString(R.string.selfbind_notif_body)).addAction(action).build())
    }

    /** The code is in; the bind is running. */
    fun working(context: Context) {
        val text = AppLocales.wrap(context)
        post(context, builder(context, text.getString(R.string.selfbind_notif_working)).setOngoing(true).build())
    }

    /** The bind ended, bound or failed. */
    fun result(context: Context, bound: Boolean) {
        val text = AppLocales.wrap(context)
        val message = text.getString(if (bound) R.string.selfbind_notif_bound else R.string.selfbind_notif_failed)
        post(context, builder(context, message).setAutoCancel(true).build())
    }

    fun clear(context: Context) {
        context.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }

    private fun builder(context: Context, body: String): Notification.Builder {
        val text = AppLocales.wrap(context)
        val manager = context.getSystemService(NotificationManager::class.java)
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, text.getString(R.string.selfbind_notif_title), NotificationManager.IMPORTANCE_HIGH),
            )
        }
        val builder = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(text.getString(R.string.selfbind_notif_title))
            .setContentText(body)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { open ->
            builder.setContentIntent(
                PendingIntent.getActivity(context, NOTIFICATION_ID, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        return builder
    }

    private fun post(context: Context, notification: Notification) {
        // Without the notification permission nothing shows; the code can still be typed in the app.
        try {
            context.getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            Log.w(TAG, "Could not post the self-bind notification", e)
        }
    }

    @Synchronized
    private fun registerReceiver(context: Context) {
        if (receiverRegistered) return
        context.applicationContext.registerReceiver(codeReceiver, IntentFilter(ACTION_CODE), Context.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
    }
}
