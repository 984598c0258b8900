package com.obtalio.core.engine.teardown

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.core.data.prefs.LifecycleStore
import com.obtalio.core.data.prefs.TeardownStore
import com.obtalio.core.engine.EngineConfigHolder
import com.obtalio.core.engine.billing.ReminderReconcileWorker
import com.obtalio.core.engine.billing.ReminderScheduler
import com.obtalio.core.engine.billing.TransitionAlarm
import com.obtalio.core.engine.calls.StrictSessionAudio
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.mode.KioskController
import com.obtalio.core.engine.policy.BrowserPolicyPusher
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.service.LocationAccess
import com.obtalio.core.engine.service.ServiceWatchdog
import com.obtalio.core.engine.service.WatchdogAlarm
import com.obtalio.core.engine.session.SessionEndAlarm
import com.obtalio.core.engine.session.SessionEngine
import com.obtalio.core.engine.spi.EngineHooks
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.sync.Mutex
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Executes `remove_protection` - runs the teardown steps in order and hands the device back.
 *
 * Device Owner is cleared near the end so that every earlier step can still use it.
 *
 * The app does not uninstall itself; the last step only marks its lifecycle state as removed.
 */
@Singleton
class Teardown @Inject constructor(
    @ApplicationContext private val context: Context,
    private val store: TeardownStore,
    private val sessions: SessionEngine,
) {

    companion object {
        private const val TAG = "AdultsTeardown"

        const val STEP_STOP_ENFORCEMENT = "stop_enforcement"
        const val STEP_UNSUSPEND = "unsuspend_unhide_all"
        const val STEP_CLEAR_RESTRICTIONS = "clear_user_restrictions"
        const val STEP_PRIVATE_DNS = "private_dns_automatic"
        const val STEP_BROWSER_POLICIES = "clear_browser_url_policies"
        const val STEP_LOCK_TASK = "clear_lock_task_and_preferred_activities"
        const val STEP_CLEAR_OWNER = "clear_device_owner"
        const val STEP_OFFER_UNINSTALL = "offer_uninstall"

        /** The order every step runs in. */
        val STEPS: List<String> = listOf(
            STEP_STOP_ENFORCEMENT, STEP_UNSUSPEND, STEP_CLEAR_RESTRICTIONS, STEP_PRIVATE_DNS,
            STEP_BROWSER_POLICIES, STEP_LOCK_TASK, STEP_CLEAR_OWNER, STEP_OFFER_UNINSTALL,
        )

        /** Lifecycle state written once the device is handed back. */
        private const val STATE_REMOVED = "removed"
        const val STATUS_DONE = "done"
        const val STATUS_FAILED = "failed"

        /** Failed attempts at a step before the sequence stands down and re-arms. */
        private const val MAX_ATTEMPTS = 3

        private val CANCELLED_NOTIFICATION_IDS = listOf(4350, 4370, 4380)

        /** Command id marking a teardown started on the device itself. */
        private const val LOCAL_COMMAND_ID = "local-deactivation"
    }

    private val mutex = Mutex()
    private val deviceOwnerManager by lazy { DeviceOwnerManager(context) }
    private val kiosk by lazy { KioskController(deviceOwnerManager) }
    private val browsers by lazy { BrowserPolicyPusher(context, deviceOwnerManager) }
    /**
     * Counts consecutive failures across resume calls and is reset by any success. It lives only
     * in memory, so a process restart starts the count again.
     */
    @Volatile private var failures = 0

    /** Result of one teardown step, with an optional short detail. */
    private data class StepOutcome(val ok: Boolean, val detail: String? = null)

    /**
     * Entry point from `remove_protection`.
     *
     * Once the started marker is written the device no longer enforces anything.
     */
    suspend fun begin(commandId: String, serverSteps: List<String>?) {
        /**
         * The server list is only compared. The device's own STEPS always decide the order, and
         * the event carries just the received count.
         */
        if (serverSteps != null && serverSteps != STEPS) {
            DeviceEvents.raise("teardown_steps_mismatch", EngineHooks.nowMs(),
                "received=${serverSteps.size}")
            Log.w(TAG, "Ignoring a server step list that disagrees with the device constant")
        }
        /**
         * Must come before resume, which does nothing while store.inProgress is false.
         */
        store.start(commandId, EngineHooks.nowMs())
        Log.w(TAG, "remove_protection $commandId accepted - enforcement stands down")
        resume()
    }

    /**
     * Starts the exit on the device, before anyone signs in.
     *
     * Marks the teardown the same way a server command does, then runs the steps up to
     * [MAX_ATTEMPTS] times. Returns true once the app is no longer Device Owner.
     */
    suspend fun beginLocal(): Boolean {
        store.start(LOCAL_COMMAND_ID, EngineHooks.nowMs())
        Log.w(TAG, "Local deactivation before sign-in - handing Device Owner back")
        // Retries while the sequence is still open.
        repeat(MAX_ATTEMPTS) { if (store.inProgress) resume() }
        // Reports the real owner state rather than step outcomes, so it can return false even when
        // earlier steps all succeeded.
        return !deviceOwnerManager.isDeviceOwner()
    }

    /**
     * Backs out of a local exit that was left half done when the device signed in.
     */
    fun abandonLocal() {
        // Only a local exit is abandoned. A teardown started by a server command keeps running.
        if (!store.inProgress || store.commandId != LOCAL_COMMAND_ID) return
        Log.w(TAG, "Signed in with a local deactivation half done - abandoning it")
        store.abort()
    }

    /**
     * Runs from the next unfinished step.
     */
    suspend fun resume() {
        if (!store.inProgress) return
        // A concurrent trigger returns at once instead of waiting, and queues no retry of its own.
        if (!mutex.tryLock()) return // another trigger is already running the sequence
        try {
            // Starts after the last recorded step, so a step that already succeeded is not rerun
            // after a restart. A failed step is never recorded, so the next call retries that same
            // step.
            for (index in (store.stepDone + 1) until STEPS.size) {
                val step = STEPS[index]
                val outcome = runStep(index, step)
                report(step, outcome)
                if (!outcome.ok) {
                    // With MAX_ATTEMPTS = 3, the third failure in a row, from any mix of steps,
                    // aborts the whole sequence.
                    failures++
                    if (failures >= MAX_ATTEMPTS) abort(step, outcome.detail)
                    // Otherwise hold here: the next trigger retries rather than re-arming.
                    return
                }
                failures = 0
                store.recordStep(index)
            }
            // Also reached when every step was already recorded, so an interrupted finish
            // completes on the next call.
            finish()
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun runStep(index: Int, step: String): StepOutcome = try {
        when (step) {
            STEP_STOP_ENFORCEMENT -> {
                // Ends any running session before the rest of the exit.
                sessions.endForTeardown()
                StepOutcome(true)
            }

            STEP_UNSUSPEND -> {
                val packages = deviceOwnerManager.allInstalledPackages()
                // Only the number of refused packages goes into the detail, never their names. A
                // null or empty result leaves the detail null.
                val failed = deviceOwnerManager.applySuspension(
                    DeviceOwnerManager.releasable(packages), false)
                for (pkg in deviceOwnerManager.hiddenPackages()) {
                    deviceOwnerManager.setApplicationHidden(pkg, false)
                }
                // Self-uninstall is allowed again on the way out.
                deviceOwnerManager.allowSelfUninstall()
                deviceOwnerManager.clearUserControlDisabled()
                // A refusal is reported, not fatal.
                StepOutcome(true, detail = failed?.takeIf { it.isNotEmpty() }?.let { "refused=${it.size}" })
            }

            STEP_CLEAR_RESTRICTIONS -> {
                deviceOwnerManager.clearAllManagedRestrictions()
                StepOutcome(true)
            }

            STEP_PRIVATE_DNS -> {
                // Only unwound if a private DNS host is pinned.
                if (deviceOwnerManager.isPrivateDnsHostPinned()) {
                    deviceOwnerManager.setPrivateDnsOpportunistic()
                }
                StepOutcome(true)
            }

            STEP_BROWSER_POLICIES -> {
                browsers.clearAll()
                StepOutcome(true)
            }

            STEP_LOCK_TASK -> clearLockTaskAndAlarms()

            STEP_CLEAR_OWNER -> clearDeviceOwner()

            STEP_OFFER_UNINSTALL -> offerUninstall()

            else -> StepOutcome(false, detail = "unknown_step")
        }
    } catch (e: Exception) {
        Log.e(TAG, "Teardown step $index ($step) threw", e)
        // Only the exception's class name is reported. The full trace stays in the log.
        StepOutcome(false, e.javaClass.simpleName)
    }

    /**
     * Exits kiosk and cancels every scheduled thing that would otherwise act on the app after it
     * has asked to be removed.
     */
    private fun clearLockTaskAndAlarms(): StepOutcome {
        // Audio is restored before the kiosk is exited.
        StrictSessionAudio.restore(context)

        kiosk.exitAll()
        SessionEndAlarm.cancel(context)
        TransitionAlarm.cancel(context)
        ReminderScheduler.cancelAll(context)
        ReminderReconcileWorker.cancel(context)
        AdbLockScheduler.cancel(context)
        WatchdogAlarm.cancel(context)
        ServiceWatchdog.cancel(context)

        // Drops the app's own notifications.
        try {
            val manager = context.getSystemService(NotificationManager::class.java)
            // Skipped when no NotificationManager is returned.
            for (id in CANCELLED_NOTIFICATION_IDS) manager?.cancel(id)
        } catch (e: Exception) {
            Log.w(TAG, "Could not cancel the app's notifications", e)
        }

        return StepOutcome(true)
    }

    /**
     * Hands Device Owner back: lifts the uninstall blocks, clears the owner, and re-blocks the
     * same packages if clearing is refused.
     */
    private fun clearDeviceOwner(): StepOutcome {
        // Keeps the step repeatable: if the owner was cleared but the step was not recorded before
        // a restart, the retry still succeeds.
        if (!deviceOwnerManager.isDeviceOwner()) {
            // Already handed back - nothing left to clear.
            return StepOutcome(true, detail = "not_device_owner")
        }

        // Before the rights that grant it are handed back.
        releaseLocationGrants()

        // The packages that were blocked are kept so a refused clear can restore exactly that set.
        val blocked = deviceOwnerManager.clearAllUninstallBlocks()
        val cleared = deviceOwnerManager.clearDeviceOwner()
        if (!cleared) {
            // Re-block so a retry starts from the same state.
            for (pkg in blocked) deviceOwnerManager.setPackageUninstallBlocked(pkg, true)
        }
        return StepOutcome(cleared, detail = if (cleared) null else "clear_refused")
    }

    /**
     * Gives the location grants back while Device Owner can still do so.
     *
     * Non-fatal: a grant that will not come off is logged rather than allowed to strand the
     * device.
     */
    private fun releaseLocationGrants() {
        // Runs only when the current config has location reporting set to true. A null config
        // skips it.
        if (EngineConfigHolder.current()?.locationReporting != true) return
        for (permission in LocationAccess.PERMISSIONS) {
            if (!deviceOwnerManager.releaseSelfPermission(permission)) {
                Log.w(TAG, "Could not hand $permission back - it stays policy-fixed")
            }
        }
    }

    /**
     * Marks the hand-back complete by writing the removed lifecycle state.
     */
    private fun offerUninstall(): StepOutcome {
        LifecycleStore(context).writeState(STATE_REMOVED)
        return StepOutcome(true)
    }

    private suspend fun finish() {
        store.finish()
        ack(STATUS_DONE, null)
        try {
            // Runs after the sequence is already marked finished, so a failure here only logs.
            context.stopService(Intent(context, AppBlockerService::class.java))
        } catch (e: Exception) {
            Log.w(TAG, "Could not stop the blocker", e)
        }
        Log.w(TAG, "Protection removed - this device is released")
    }

    /**
     * Acknowledges the sequence as failed and re-arms enforcement.
     */
    private suspend fun abort(step: String?, detail: String?) {
        Log.e(TAG, "Teardown failed at $step ($detail) - re-arming enforcement")
        // ack reads the command id from the store, so it runs before store.abort.
        ack(STATUS_FAILED, "$step:${detail.orEmpty()}")
        store.abort()
        // Resets the count so a later teardown gets its full set of attempts.
        failures = 0
    }

    private suspend fun ack(status: String, detail: String?) {
        // With no stored command id there is nothing to acknowledge.
        val commandId = store.commandId ?: return
        // Nothing is waiting on a local exit - there is no server command to ack.
        if (commandId == LOCAL_COMMAND_ID) return
        val queue = EngineHooks.commandAcks
        if (queue == null) {
            // Without a queue the ack is dropped, so it is logged.
            Log.e(TAG, "No ack queue bound - $commandId stays unacknowledged")
            return
        }
        try {
            // A queueing error is logged and leaves the teardown outcome unchanged.
            queue.queue(commandId, status, detail)
        } catch (e: Exception) {
            Log.e(TAG, "Could not queue the teardown ack", e)
        }
    }

    private fun report(step: String, outcome: StepOutcome) {
        // Fixed step names and bounded ok/detail only - never a package name here.
        val detail = buildString {
            // The JSON is built by hand. Step names are fixed constants, and detail is filtered to
            // letters, digits and _ = : . so no quote can break the string. For example,
            // "refused=3" passes unchanged.
            append("{\"step\":\"").append(step).append("\",\"ok\":").append(outcome.ok)
            outcome.detail?.let { append(",\"detail\":\"").append(it.sanitise()).append('"') }
            append('}')
        }
        DeviceEvents.raise("teardown_step", EngineHooks.nowMs(), detail)
    }

    /** Details are short tokens from our own code, but clamp them anyway. */
    private fun String.sanitise(): String = this.filter { it.isLetterOrDigit() || it == '_' || it == '=' || it == ':' || it == '.' }
}
