package com.obtalio.core.engine.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Periodic background job that wakes the engine so that even if
 * [AppBlockerService] is killed, enforcement comes back and owned policy is
 * re-asserted.
 *
 * On each fire it re-applies owner policy (idempotent), re-arms the
 * [WatchdogAlarm], then re-starts the foreground [AppBlockerService].
 *
 * Scheduled as a persisted periodic job so it survives reboot.
 */
class ServiceWatchdog : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        // Before activation the host has not wired the engine hooks.
        if (!EngineHooks.activated()) {
            // Cancelling stops the persisted job from firing again until schedule is called.
            cancel(applicationContext)
            return false
        }

        // Re-assert owner policy, but not while a teardown is in progress.
        try {
            // Kept inside the try, so a failure here is logged and the alarm and blocker start
            // below still run.
            val teardownInProgress = EngineHooks.teardown.inProgress()
            if (!teardownInProgress) {
                val dpm = DeviceOwnerManager(applicationContext)
                if (dpm.isDeviceOwner()) {
                    // Network restrictions only while enforcing.
                    if (EngineHooks.enforcing()) {
                        dpm.ensurePrivateDnsEnforced()
                        dpm.ensureVpnBlocked()
                    }
                    // Applied whenever device owner, even while not enforcing.
                    dpm.protectFromUserControl()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Watchdog policy pass failed", e)
        }

        // Re-armed whatever the policy pass did, and before the start attempt, so a refused start
        // still has a retry queued.
        WatchdogAlarm.schedule(applicationContext)

        // A foreground start from the background may be refused; the alarm
        // armed above retries it.
        try {
            startForegroundService(Intent(applicationContext, AppBlockerService::class.java))
        } catch (e: Exception) {
            Log.d(TAG, "Blocker start deferred to the alarm: ${e.message}")
        }

        return false // work is complete synchronously
    }

    /**
     * Returning true asks the scheduler to run the job again after a stop.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    companion object {
        private const val TAG = "AdultsWatchdog"
        /**
         * Must differ from every other job id in this app.
         */
        private const val JOB_ID = 4202

        fun schedule(context: Context) {
            try {
                val scheduler =
                    context.getSystemService(JobScheduler::class.java) ?: return
                // An already pending job is left alone, so repeated calls do not replace it and
                // restart its period.
                if (scheduler.getPendingJob(JOB_ID) != null) return

                // Every 15 minutes.
                val info = JobInfo.Builder(JOB_ID, ComponentName(context, ServiceWatchdog::class.java))
                    .setPeriodic(15 * 60_000L)
                    .setPersisted(true)
                    .build()
                scheduler.schedule(info)
            } catch (e: Exception) {
                // Never crash the host because the scheduler is unavailable.
                Log.e(TAG, "Could not schedule the watchdog", e)
            }
        }

        /** Cancel any scheduled watchdog job. */
        fun cancel(context: Context) {
            try {
                context.getSystemService(JobScheduler::class.java)?.cancel(JOB_ID)
            } catch (e: Exception) {
                Log.e(TAG, "Could not cancel the watchdog job", e)
            }
        }
    }
}
