/*
 * Checks the lock wall that a running study mode puts up. A study window around the current minute
 * is served, and the test waits for the engine to resolve STUDY. It then starts AppBlockerService
 * and takes the Home intent it launches to build ChildLockScreenActivity. The wall must show the
 * countdown and the study apps, launch a tile in lock task, and ignore back.
 */
package com.obtalio.children.jobs

import android.content.Intent
import android.os.Looper
import com.obtalio.children.Screens
import com.obtalio.children.ui.ChildFormats
import com.obtalio.children.ui.lock.ChildLockScreenActivity
import com.obtalio.core.engine.limit.UsageLedger
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import java.time.Duration
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 12, the lock wall: the running mode's wall with its countdown and allowed apps; tiles launch in lock task; back is swallowed. */
class LockWallJobTest : TabJobTest() {

    @Test
    fun job12_lockWallShowsModeCountdownAndLaunchesItsAppsInLockTask() {
        seedLinkedChild()
        // Rounded down to a whole MINUTE, so the window's end is an exact minute and the expected
        // end time matches the wall's.
        val now = System.currentTimeMillis() / MINUTE * MINUTE
        val minute = ((now - UsageLedger.startOfDayMillis(now, ZONE)) / MINUTE).toInt()
        backend.setPolicy(buildJsonObject {
            putJsonArray("allowed") { add("com.example.reader"); add("com.example.paint") }
            putJsonObject("schedule") {
                put("study_enabled", true)
                // The window runs from 60 minutes before now to 90 after, and floorMod wraps it
                // past midnight: at minute 30 the start is 1410 and the end is 120.
                put("study_start_min", Math.floorMod(minute - 60, 1440)); put("study_end_min", Math.floorMod(minute + 90, 1440))
                putJsonArray("study_apps") { add("com.example.reader") }
            }
        })
        installLaunchable("com.example.reader", "Reader")
        installLaunchable("com.example.paint", "Paint")
        makeDeviceOwner()
        chooseEnglish()
        AppBlockerService.status = null // a static: fresh as in a new process
        assertTrue(Screens.settle(30_000) {
            EngineHooks.snapshotLoaded() && EngineHooks.enforcing() &&
                EngineHooks.modes.resolve(EngineHooks.snapshot(), EngineHooks.nowMs()).kiosk == Kiosk.STUDY
        })
        // The engine puts the wall up through the Home alias (job 21); the wall is what that Home intent opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Started only after the idle, so the wall launch is not held back by the relaunch
        // throttle.
        val service = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            var home: Intent? = null
            assertTrue(Screens.settle(30_000) {
                // Each poll drains the activities started so far and keeps the first one with the
                // Home category, which is the wall's intent.
                home = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.hasCategory(Intent.CATEGORY_HOME) }
                home != null
            })
            val wall = Robolectric.buildActivity(ChildLockScreenActivity::class.java, home).setup().get()

            assertTrue(Screens.settle(10_000) { Screens.shows(wall, "Reader") })
            val texts = Screens.texts(wall)
            // The dial speaks the mode, the time left and its end.
            val ends = "Ends at " + ChildFormats.clock(now + 90 * MINUTE, ZONE)
            assertTrue(texts.toString(), texts.contains("Time left") && texts.any { it.startsWith("Study, Time left") && it.endsWith(ends) })
            // At most 90 minutes remain because now was rounded down, so 01:28 to 01:30 allows
            // about two minutes to pass during the test.
            assertTrue(texts.toString(), texts.any { it.matches(Regex("01:(2[89]|30):\\d\\d")) })
            // Paint is in the allowed list but not in study_apps, so it must not appear on the
            // wall.
            assertFalse("only the mode's own apps", texts.contains("Paint"))

            Screens.click(wall, "Reader")
            val launch = generateSequence { shadowOf(wall).nextStartedActivityForResult }.firstOrNull { it.intent.component?.packageName == "com.example.reader" }
            assertNotNull(launch)
            // The launch asks for lock task through its activity options bundle.
            assertEquals(true, launch!!.options?.getBoolean("android:activity.lockTaskMode"))

            wall.onBackPressedDispatcher.onBackPressed()
            // Back is consumed, so the wall stays open.
            assertFalse(wall.isFinishing)
        } finally {
            // In finally so the service is destroyed even when an assertion fails.
            service.destroy()
        }
    }
}
