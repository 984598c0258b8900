package com.obtalio.core.engine.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.report.DeviceEvents

/**
 * Receives the result of a package install session.
 *
 * Success is only logged. When the system asks for user action, which it does
 * when the app is not Device Owner, an event is raised and the system's
 * confirmation screen is launched from here. Any other status is raised as a
 * failure event.
 */
class UpdateInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The action is looked up at receive time from the current config, so a result arrives
        // only if it matches what is current now.
        if (intent.action != actionInstallResult) return

        // A missing status defaults to failure, so an intent without one is reported as a failed
        // install.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        // An absent message becomes empty, and the later trim drops the trailing space from the
        // reason.
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()

        when (status) {
            PackageInstaller.STATUS_SUCCESS -> Log.d(TAG, "Update installed")

            // The event is raised before the confirmation is launched, so it is recorded even if
            // that launch fails.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                Log.w(TAG, "Install needs user action - are we still Device Owner?")

                // Record that the install could not go through silently.
                DeviceEvents.raise(
                    type = "self_update",
                    detail = "install needs user action",
                )

                (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.let { confirmIntent ->
                    // From a receiver there is no activity to attach to, so the
                    // confirmation dialog needs its own task to present itself in
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // A launch failure is logged and swallowed. An exception thrown out of
                    // onReceive would bring down the process.
                    try {
                        context.startActivity(confirmIntent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Could not show the install confirmation", e)
                    }
                }
            }

            else -> {
                Log.e(TAG, "Install failed: status=$status, message=$message")

                // Report why the install failed, cut to fit the event.
                DeviceEvents.raise(
                    type = "self_update",
                    detail = "install failed status=$status $message".trim().take(MAX_REASON_CHARS),
                )
            }
        }
    }

    companion object {
        private const val TAG = "AdultsUpdateReceiver"

        /** Used when no engine config is loaded. */
        private const val FALLBACK_ACTION =
            "com.obtalio.core.engine.UPDATE_INSTALL_RESULT"

        /** Cap on the failure reason sent with the event. */
        private const val MAX_REASON_CHARS = 160

        /** The action install results arrive under: the engine config's, or [FALLBACK_ACTION]. */
        val actionInstallResult: String
            get() = EngineConfigHolder.current()?.updateInstallResultAction ?: FALLBACK_ACTION
    }
}
