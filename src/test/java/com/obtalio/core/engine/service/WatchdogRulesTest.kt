/*
 * Runs the boot broadcasts, the watchdog alarm, the ServiceWatchdog job and AppBlockerService
 * under Robolectric. It checks what each does when the user is still locked or when the
 * ProtectionGate reports the engine inactive. Each test reads shared platform state through the
 * helpers at the end: pending jobs, scheduled alarms aimed at WatchdogAlarm, and the
 * started-service queue. blockerStarted drains that queue, so it is called once up front to clear
 * earlier starts.
 */
package com.obtalio.core.engine.service

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.UserManager
import com.obtalio.children.AppTest
import com.obtalio.core.engine.spi.DirectBootTask
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.ProtectionGate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The branches of the watchdogs and boot (job 19): a locked boot, a locked user, an engine not activated. */
class WatchdogRulesTest : AppTest() {

    @Test
    fun lockedBootArmsTheAlarmAndRunsDirectBootTasksButStartsNothing() {
        val app = app
        // Drains the started-service queue so that later checks see only new starts.
        blockerStarted()
        var ran = false
        EngineHooks.addDirectBootTask(object : DirectBootTask { override fun run(context: Context) { ran = true } })
        // Sends the direct-boot broadcast; idling the main looper then delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
        assertFalse(blockerStarted())
        assertFalse(watchdogJobPending())
        // Exactly one watchdog alarm is armed, in place of the job.
        assertEquals(1, watchdogAlarms())

        // The alarm fires while the user is still locked: the start waits, the next fire is armed.
        shadowOf(app.getSystemService(UserManager::class.java)).setUserUnlocked(false)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        // Fires the watchdog alarm, picked out by the receiver its PendingIntent targets.
        alarms.fireAlarm(alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == WatchdogAlarm::class.java.name })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(blockerStarted())
        // There is still exactly one alarm, so the fire armed the next one.
        assertEquals(1, watchdogAlarms())
    }

    @Test
    fun anEngineNotActivatedStandsEveryWatchdogDown() {
        val app = app
        // Schedules a pending job first, so the test can see it removed.
        ServiceWatchdog.schedule(app)
        assertTrue(watchdogJobPending())
        blockerStarted()
        // Protection reports neither activated nor enforcing.
        EngineHooks.protection = object : ProtectionGate {
            override fun activated() = false
            override fun enforcing() = false
        }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // Calls the alarm receiver directly, as a fired alarm would.
        WatchdogAlarm().onReceive(app, Intent(app, WatchdogAlarm::class.java))
        assertEquals(0, watchdogAlarms())
        // onStartJob returns false, so the job keeps no work running.
        assertFalse(Robolectric.buildService(ServiceWatchdog::class.java).create().get().onStartJob(null))
        assertFalse(watchdogJobPending())
        // A blocker started in this state stops itself.
        val blocker = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        assertTrue(shadowOf(blocker.get()).isStoppedBySelf)
        blocker.destroy()
        assertFalse(blockerStarted())
    }

    /**
     * True while JobScheduler holds a job whose service is ServiceWatchdog.
     */
    private fun watchdogJobPending(): Boolean = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
        .any { it.service.className == ServiceWatchdog::class.java.name }

    /**
     * Counts the scheduled alarms whose PendingIntent targets WatchdogAlarm.
     */
    private fun watchdogAlarms(): Int = shadowOf(app.getSystemService(AlarmManager::class.java)!!).scheduledAlarms
        .count { shadowOf(it.operation).savedIntent.component?.className == WatchdogAlarm::class.java.name }

    /** Whether the blocker was asked to start since the last look. */
    private fun blockerStarted(): Boolean = generateSequence { shadowOf(app).nextStartedService }.toList()
        .any { it.component?.className == AppBlockerService::class.java.name }
}
