package com.obtalio.children.sync

import android.content.Context
import com.obtalio.children.R
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.data.repo.CommandsRepository
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.teardown.Teardown
import com.obtalio.core.network.dto.CommandView
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Executes supervisor commands delivered to this child.
 *
 * [execute] returns `true` after a resync, or when an uninstall command finished
 * with `done`.
 */
@Singleton
class ChildCommandExecutor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val commands: CommandsRepository,
    private val acks: ChildCommandAckBinder,
    private val teardown: Teardown,
    private val appCommands: ChildAppCommands,
    private val sync: dagger.Lazy<ChildSyncCoordinator>,
) {
    /**
     * Claims the command, then runs it by type. `fresh` is whether this claim was
     * the first one for the command.
     */
    suspend fun execute(command: CommandView): Boolean {
        // The claim comes before any dispatch, so `fresh` is true only on the first delivery of
        // this id and later deliveries can skip side effects.
        val fresh = commands.claim(command.id, command.type, EngineHooks.nowMs())
        return when (command.type) {
            TYPE_UNINSTALL_APP, TYPE_SET_UNINSTALL_BLOCKED ->
                runAppCommand(command, fresh = fresh)

            // No ack is queued here; Teardown receives the command id along with the step list.
            TYPE_REMOVE_PROTECTION -> false.also { beginTeardown(command) }

            TYPE_RESYNC -> {
                // Nothing to run beyond the acknowledgement.
                acks.queue(command.id, "done", detail = null)
                true
            }

            TYPE_MESSAGE -> false.also {
                // The notification shows only on the first claim, so a redelivered message isn't
                // shown twice. The ack is queued on every delivery, so a lost ack is sent again.
                if (fresh) showMessage(command)
                acks.queue(command.id, "done", detail = null)
            }

            // Unknown types are acked as failed so the supervisor sees they weren't run.
            else -> {
                android.util.Log.w(TAG, "Unsupported command type '${command.type}'")
                acks.queue(command.id, "failed", detail = UNSUPPORTED_DETAIL)
                false
            }
        }
    }

    /**
     * Runs the uninstall_app / set_uninstall_blocked commands, replaying the stored
     * outcome for a command that was already run.
     */
    private suspend fun runAppCommand(command: CommandView, fresh: Boolean): Boolean {
        // A fresh claim skips the lookup, so there is no stored outcome and the command runs.
        val prior = if (fresh) null else commands.byId(command.id)
        val outcome = when (val delivery = ChildAppCommands.delivery(prior)) {
            // Already run: only re-send the stored ack.
            is ChildAppCommands.Delivery.Replay -> {
                delivery.outcome?.let { acks.queue(command.id, it.status, it.detail) }
                return false
            }
            else -> try {
                if (command.type == TYPE_UNINSTALL_APP) {
                    appCommands.uninstall(command.id, command.payload)
                } else {
                    appCommands.setUninstallBlocked(command.payload)
                }
            } catch (e: CancellationException) {
                // Coroutine cancellation is rethrown rather than acked as failed.
                throw e
            } catch (e: Exception) {
                // Acked as failed with the exception's class name; the payload is
                // never logged.
                android.util.Log.e(TAG, "${command.type} ${command.id} threw", e)
                // Only the exception's class name is sent, after sanitise.
                ChildAppCommands.Outcome("failed", ChildAppCommands.sanitise(e.javaClass.simpleName))
            }
        }
        acks.queue(command.id, outcome.status, outcome.detail)
        // Only a completed uninstall marks the apps directory dirty.
        val changed = command.type == TYPE_UNINSTALL_APP && outcome.status == "done"
        // The coordinator is resolved through the Lazy only when an uninstall completed.
        if (changed) sync.get().markAppsDirty()
        return changed
    }

    /**
     * remove_protection: hands the command to [Teardown] with the supervisor's step list.
     */
    private suspend fun beginTeardown(command: CommandView) {
        android.util.Log.w(TAG, "remove_protection ${command.id} received")
        teardown.begin(command.id, serverSteps(command))
    }

    /**
     * The step list from the command payload, or null when absent. Entries that
     * aren't primitives are skipped.
     */
    private fun serverSteps(command: CommandView): List<String>? {
        val payload = command.payload as? kotlinx.serialization.json.JsonObject
        // Returns null when the payload isn't an object or has no steps array. An empty array
        // returns an empty list, not null.
        val raw = payload?.get(PAYLOAD_STEPS) as? kotlinx.serialization.json.JsonArray ?: return null
        // For example, ["a", 2, {}] gives ["a", "2"].
        return raw.mapNotNull { (it as? kotlinx.serialization.json.JsonPrimitive)?.content }
    }

    /**
     * type=message: show the supervisor's text as a system notification.
     */
    private fun showMessage(command: CommandView) {
        // Missing, non-primitive or blank text shows nothing. The command is still acked as done.
        val text = (command.payload as? kotlinx.serialization.json.JsonObject)
            ?.get(PAYLOAD_TEXT)?.let {
                (it as? kotlinx.serialization.json.JsonPrimitive)?.content
            }
            ?.takeIf { it.isNotBlank() }
            ?: return
        // Any failure here is only logged, so the message is still acked as done.
        try {
            // Channel name and title in the app's chosen language.
            val locale = AppLocales.wrap(context)
            val nm = context.getSystemService(android.app.NotificationManager::class.java) ?: return
            // The channel is created only when it doesn't exist yet.
            if (nm.getNotificationChannel(MESSAGE_CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    android.app.NotificationChannel(
                        MESSAGE_CHANNEL_ID,
                        locale.getString(R.string.message_channel),
                        android.app.NotificationManager.IMPORTANCE_DEFAULT,
                    ),
                )
            }
            // This can be null. The notification is then posted without a tap action.
            val tapIntent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
            val notification = android.app.Notification.Builder(context, MESSAGE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(locale.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(android.app.Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .apply {
                    if (tapIntent != null) {
                        // The request code is the notification id, so each message reuses one
                        // PendingIntent and FLAG_UPDATE_CURRENT refreshes its intent.
                        setContentIntent(
                            android.app.PendingIntent.getActivity(
                                context, MESSAGE_NOTIFICATION_ID, tapIntent,
                                android.app.PendingIntent.FLAG_UPDATE_CURRENT or
                                    android.app.PendingIntent.FLAG_IMMUTABLE,
                            ),
                        )
                    }
                }
                .build()
            // Each message uses one fixed id, so it replaces the previous message's notification.
            nm.notify(MESSAGE_NOTIFICATION_ID, notification)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not show the supervisor's message", e)
        }
    }

    private companion object {
        const val MESSAGE_NOTIFICATION_ID = 4381

        const val MESSAGE_CHANNEL_ID = "messages"

        const val TAG = "ChildCommands"

        const val TYPE_MESSAGE = "message"
        const val TYPE_REMOVE_PROTECTION = "remove_protection"
        const val TYPE_RESYNC = "resync"
        const val TYPE_SET_UNINSTALL_BLOCKED = "set_uninstall_blocked"
        const val TYPE_UNINSTALL_APP = "uninstall_app"

        /** Payload key for the text rendered in the system notification. */
        const val PAYLOAD_TEXT = "text"
        /** Payload key for remove_protection's step list. */
        const val PAYLOAD_STEPS = "steps"

        /** The detail a command the child can't run is acked with. */
        const val UNSUPPORTED_DETAIL = "unsupported_command_type"
    }
}
