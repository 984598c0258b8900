package com.obtalio.children.jobs

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import com.obtalio.children.AppTest
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.service.ServiceWatchdog
import com.obtalio.core.engine.service.WatchdogAlarm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 19, watchdogs and boot: BOOT_COMPLETED brings the blocker back and arms both watchdogs, which restart it. */
class WatchdogBootJobTest : AppTest() {

    @Test
    fun job19_bootRestartsBlockerAndArmsWatchdogs() {
        seedLinkedChild()
        makeDeviceOwner()
        val app = app
        drainStartedServices()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(blocker in drainStartedServices())
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single { it.service.className == ServiceWatchdog::class.java.name }
        assertTrue(job.isPeriodic && job.isPersisted)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == WatchdogAlarm::class.java.name }
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)

        // The alarm fires: the blocker is started again and the next fire is armed.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(blocker in drainStartedServices())
        assertNotNull(alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).savedIntent.component?.className == WatchdogAlarm::class.java.name })

        // The periodic job fires: its work is done at once and the blocker is started again.
        assertFalse(Robolectric.buildService(ServiceWatchdog::class.java).create().get().onStartJob(null))
        assertTrue(blocker in drainStartedServices())
    }

    private val blocker = AppBlockerService::class.java.name

    private fun drainStartedServices(): List<String?> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
}
