package com.obtalio.core.engine.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.core.engine.permission.RestrictedSettings
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.report.TamperReporter
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.service.ServiceWatchdog
import com.obtalio.core.engine.service.WatchdogAlarm
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Restores protection when the device powers on or the engine is updated.
 *
 *   - `LOCKED_BOOT_COMPLETED` — before the first unlock. [onLockedBoot]
 *     schedules the watchdog alarm, runs the Direct Boot tasks and, while
 *     enforcing, pins the Private DNS. It does **not** start the services.
 *   - `BOOT_COMPLETED` / `QUICKBOOT_POWERON` — after the unlock; re-asserts
 *     the policy and brings the services back.
 *   - `MY_PACKAGE_REPLACED` — the engine was just updated; handled like an
 *     unlocked boot, and armed restricted settings are reported.
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AdultsBootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_LOCKED_BOOT_COMPLETED -> onLockedBoot(context)
            Intent.ACTION_MY_PACKAGE_REPLACED -> onUnlockedBoot(context, intent.action)
            // QUICKBOOT_POWERON has no Intent constant, so it is matched by its literal action
            // string.
            Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON" ->
                onUnlockedBoot(context, intent.action)
            else -> return
        }
    }

    /** Before the first unlock — see the class documentation. */
    private fun onLockedBoot(context: Context) {
        // Only an activated engine arms the watchdog alarm; Direct Boot tasks run regardless.
        if (EngineHooks.activated()) {
            // The watchdog first, synchronously.
            WatchdogAlarm.schedule(context)
        }

        // Consumer work that must run before the first unlock; a failure is
        // only logged.
        EngineHooks.runDirectBootTasks(context.applicationContext) { e ->
            Log.e(TAG, "A Direct Boot task failed", e)
        }

        // While enforcing, the Private DNS is pinned already at Direct Boot,
        // off the main thread.
        if (EngineHooks.enforcing()) pinPrivateDnsEarly(context)
    }

    private fun onUnlockedBoot(context: Context, action: String?) {
        Log.d(TAG, "Re-asserting protection (action=$action)")

        // Read once, so the policy and kiosk checks see the same teardown state.
        val tearingDown = EngineHooks.teardown.inProgress()
        if (EngineHooks.activated()) {
            // The policy is not re-asserted while a teardown is in progress.
            if (!tearingDown) reassertPolicy(context)
            // The services, watchdog and alarm are restored even during a teardown; only the
            // policy and kiosk are skipped.
            AppBlockerService.start(context)
            ServiceWatchdog.schedule(context)
            // The process may have been dead; make sure its own alarm is armed.
            WatchdogAlarm.schedule(context)
            // Brings the kiosk back, unless a teardown is in progress.
            if (!tearingDown && EngineHooks.enforcing()) {
                try {
                    // kiosk may be null; a failure here is logged so the self-update report below
                    // still runs.
                    EngineHooks.kiosk?.assertNow()
                } catch (e: Exception) {
                    Log.e(TAG, "Could not restore the kiosk", e)
                }
            }
            // After a self-update, report restricted settings that are armed.
            if (action == Intent.ACTION_MY_PACKAGE_REPLACED &&
                RestrictedSettings.isRestricted(context)
            ) {
                // Reported only on MY_PACKAGE_REPLACED, never on an ordinary boot.
                TamperReporter.report(
                    "restricted_settings_armed",
                    detail = "after_self_update",
                )
            }
        }
    }

    /**
     * Pins the Private DNS on its own daemon thread, off the main thread.
     */
    private fun pinPrivateDnsEarly(context: Context) {
        val appContext = context.applicationContext
        // Daemon thread, so it never keeps the process alive; onReceive returns before it
        // finishes.
        Thread {
            try {
                val manager = DeviceOwnerManager(appContext)
                if (!manager.isDeviceOwner()) return@Thread
                // enforcing is checked again here, since it may have changed after onLockedBoot
                // tested it.
                if (!EngineHooks.enforcing()) return@Thread
                manager.ensurePrivateDnsAtDirectBoot()
                Log.d(TAG, "Private DNS asserted at Direct Boot")
            } catch (e: Exception) {
                Log.e(TAG, "Could not assert the Private DNS at Direct Boot", e)
            }
        }.apply { isDaemon = true }.start()
    }

    private fun reassertPolicy(context: Context) {
        val appContext = context.applicationContext
        Thread {
            try {
                val manager = DeviceOwnerManager(appContext)
                // Without Device Owner nothing is applied, including protectFromUserControl.
                if (!manager.isDeviceOwner()) return@Thread
                // The baseline first.
                manager.ensureBaselineApplied()
                // The anti-bypass guards only while enforcing.
                if (EngineHooks.enforcing()) {
                    // One exception ends the whole sequence, so a failure here also skips
                    // protectFromUserControl.
                    manager.ensurePrivateDnsEnforced()
                    manager.ensureVpnBlocked()
                }
                // Last: protect the app from user control.
                manager.protectFromUserControl()
            } catch (e: Exception) {
                Log.e(TAG, "Error re-asserting policy", e)
            }
        }.apply { isDaemon = true }.start()
    }
}
