package com.obtalio.core.engine.billing

import android.content.Context
import android.content.Intent
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obtalio.core.engine.spi.EngineHooks
import java.util.concurrent.TimeUnit

/**
 * Keeps the renewal-reminder ladder alive: on every run this worker first fires any slot whose
 * moment has passed (once) and then re-arms the alarms for the future slots.
 */
class ReminderReconcileWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    override fun doWork(): Result {
        // Nothing to do while a teardown is in flight.
        if (EngineHooks.teardown.inProgress()) return Result.success()
        // Returns only the newest passed slot in the window, and records it as fired before
        // returning.
        val due = ReminderScheduler.fireDueNow(applicationContext, EngineHooks.nowMs())
        if (due != null) {
            // An explicit intent carrying the slot under the same extra key the alarms use.
            applicationContext.sendBroadcast(
                Intent(applicationContext, ReminderReceiver::class.java)
                    .putExtra(ReminderScheduler.extraK, due),
            )
        }
        // Runs whether or not a slot was due, so the future alarms are re-armed on every period.
        ReminderScheduler.reconcile(applicationContext)
        // Always success; the periodic schedule, not a retry, drives the next run.
        return Result.success()
    }

    internal companion object {
        /** The WorkManager floor for periodic work. */
        const val PERIOD_MINUTES = 15L

        const val WORK_NAME = "adults_reminder_reconcile"

        fun schedule(context: Context) {
            val request =
                PeriodicWorkRequest.Builder(
                    ReminderReconcileWorker::class.java,
                    PERIOD_MINUTES,
                    TimeUnit.MINUTES,
                ).build()
            // UNIQUE + KEEP: scheduling again does not stack duplicates, and an existing
            // periodic work is left as it is.
            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        /**
         * Cancels by unique name, stopping the periodic work that schedule enqueued.
         */
        fun cancel(context: Context) {
            WorkManager.getInstance(context.applicationContext)
                .cancelUniqueWork(WORK_NAME)
        }
    }
}
