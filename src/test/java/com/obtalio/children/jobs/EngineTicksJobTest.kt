/*
 * Serves a strict lock ending two minutes ahead, arms the ADB lock and runs the blocker. It then
 * checks the end of the reported strict run and the applied debugging restriction. After three
 * minutes of idle time it checks for a closing mode run and an empty snapshot session.
 */
package com.obtalio.children.jobs

import android.os.Looper
import android.os.UserManager
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 23, engine ticks: the running mode is reported, refolded when the clock passes its end, and the armed ADB lock applied. */
class EngineTicksJobTest : AppTest() {

    @Test
    fun job23_ticksReportStrictRunRefoldItsEndAndApplyAdbLock() {
        seedLinkedChild()
        // Two minutes ahead in whole seconds, so the three-minute idle below is sure to pass it.
        val until = Instant.now().plus(2, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
        backend.setPolicy(buildJsonObject {
            putJsonObject("schedule") { put("strict_lock_enabled", true); put("strict_lock_until", until.toString()) }
        })
        makeDeviceOwner()
        SyncParts.of<AdbLockScheduler>(app).armIfNew()
        val users = app.getSystemService(UserManager::class.java)!!

        val blocker = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            // Index of the first reported run whose kiosk is strict, or -1 while none has arrived.
            val strictRun = { backend.received.modeRuns.indexOfFirst { it["kiosk"] == JsonPrimitive("strict") } }
            assertTrue("strict run reported", Screens.settle(20_000) { strictRun() >= 0 })
            val strict = backend.received.modeRuns[strictRun()]
            // On the trusted clock: the server's one-second Date stamps against Robolectric's own elapsed clock.
            val endsAt = Instant.parse((strict["ends_at"] as JsonPrimitive).content)
            // A 10-second tolerance: an end within 10 seconds of until passes, and one 10 seconds
            // or more off fails.
            assertTrue("ends $endsAt, not at $until", Duration.between(endsAt, until).abs() < Duration.ofSeconds(10))
            assertTrue("adb lock applied", Screens.settle(5_000) { AdbLockStore(app).applied })
            assertTrue(users.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES))

            // The device's monotonic clock passes the lock's end: the next tick refolds the snapshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
            // A run reported after the strict one, together with a last run that has no kiosk key,
            // marks the end of the strict run.
            assertTrue("end of the run reported", Screens.settle(15_000) {
                backend.received.modeRuns.size > strictRun() + 1 && backend.received.modeRuns.last()["kiosk"] == null
            })
            // After the refold the engine's snapshot holds no session.
            assertEquals(null, EngineHooks.snapshot().session)
        } finally {
            // Destroyed in finally so the blocker stops even if an assertion fails.
            blocker.destroy()
        }
    }
}
