package com.obtalio.children.jobs

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Looper
import android.os.UserManager
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.repo.EventsRepository
import com.obtalio.core.data.repo.InstalledAppsRepository
import com.obtalio.core.engine.service.AppBlockerService
import java.time.Duration
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Job 24, the clock guard: the date and time are locked, a zone the phone reads wrong is held on a
 * substitute that reads the served offset, and a wall clock that falls behind the monotonic one is
 * reported against the trusted clock.
 */
class ClockGuardJobTest : AppTest() {
    private val zoneBefore = TimeZone.getDefault()

    @Before
    fun phoneInCairo() = TimeZone.setDefault(TimeZone.getTimeZone(CAIRO))

    @After
    fun restoreZone() = TimeZone.setDefault(zoneBefore)

    @Test
    fun job24_clockLockedZoneSubstitutedAndWallClockJumpReported() {
        seedLinkedChild()
        val phoneOffset = TimeZone.getTimeZone(CAIRO).getOffset(System.currentTimeMillis()) / 1000
        val trueOffset = phoneOffset + 3600
        backend.setPolicy(buildJsonObject {
            putJsonObject("hardening") { put("lock_date_time", true) }
            putJsonArray("zone_offsets") { addJsonObject { put("zone", CAIRO); put("offset_seconds", trueOffset) } }
        })
        makeDeviceOwner()
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        val admin = ComponentName(app, AdminReceiver::class.java)
        val users = app.getSystemService(UserManager::class.java)!!

        val blocker = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            assertTrue("date and time locked", Screens.settle(20_000) {
                users.hasUserRestriction(UserManager.DISALLOW_CONFIG_DATE_TIME) && shadowOf(dpm).timeZone != null
            })
            assertTrue(dpm.getAutoTimeEnabled(admin))
            assertEquals("Etc/GMT-${trueOffset / 3600}", shadowOf(dpm).timeZone)

            // The first sync pass ends with the apps report. Every answer re-anchors the trusted clock on
            // the server's time, which here is the wall clock, so that pass must be over before the clock is set back.
            val apps = SyncParts.of<InstalledAppsRepository>(app)
            assertTrue("first pass over", Screens.settle(20_000) { runBlocking { apps.lastReportedAt() } > 0L })

            // Ten minutes pass on the monotonic clock while the wall clock hardly moves: the clock was set back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
            val pending = SyncParts.of<EventsRepository>(app)
            val uploaded = { backend.received.events.any { it["type"] == JsonPrimitive("clock_jump") } }
            assertTrue("clock jump noticed", Screens.settle(10_000) {
                uploaded() || runBlocking { pending.nextBatch() }.any { it.type == "clock_jump" }
            })
            val sync = SyncParts.of<ChildSyncCoordinator>(app)
            assertTrue("clock jump reported", Screens.settle(15_000) {
                sync.requestImmediateSync() // as Home's retry does, rather than waiting out the sync interval
                uploaded()
            })
            val detail = (backend.received.events.first { it["type"] == JsonPrimitive("clock_jump") }["detail"] as JsonPrimitive).content
            val offsetMs = detail.removePrefix("offset_ms=").toLong()
            assertTrue("wall clock $offsetMs ms off the trusted clock", abs(offsetMs + 600_000) < 30_000)
        } finally {
            blocker.destroy()
        }
    }

    private companion object {
        const val CAIRO = "Africa/Cairo"
    }
}
