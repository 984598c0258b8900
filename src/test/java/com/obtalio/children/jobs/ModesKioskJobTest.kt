/*
 * Checks that a study window running now makes the engine lock the phone. The policy allows one
 * app and opens a window around the current Cairo minute. Once the engine resolves STUDY,
 * AppBlockerService is started and must launch a Home intent. It must also set the lock-task
 * packages, enable the ended-Home alias and publish the study title as its status.
 */
package com.obtalio.children.jobs

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.obtalio.children.AppTest
import com.obtalio.children.ChildrenApp
import com.obtalio.children.Screens
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.core.engine.mode.Kiosk
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 21, modes and kiosk: a study window running now puts up the wall (lock task, Home alias, the wall launched). */
class ModesKioskJobTest : AppTest() {

    @Test
    fun job21_studyWindowFromPolicyPutsUpTheWall() {
        seedLinkedChild()
        // The minute of the day in the zone the engine is expected to use.
        val now = ZonedDateTime.now(ZoneId.of("Africa/Cairo")).let { it.hour * 60 + it.minute }
        backend.setPolicy(buildJsonObject {
            putJsonArray("allowed") { add("com.example.reader") }
            putJsonObject("schedule") {
                put("study_enabled", true)
                // Adding 1410 and taking the remainder means 30 minutes ago: at minute 10 the
                // start is 1420 and the end is 40, so the window wraps past midnight.
                put("study_start_min", (now + 1410) % 1440)
                put("study_end_min", (now + 30) % 1440)
                putJsonArray("study_apps") { add("com.example.reader") }
            }
        })
        makeDeviceOwner()
        AppBlockerService.status = null // a static: fresh as in a new process
        // Waits until the snapshot is loaded, enforcement is on and the resolved kiosk is STUDY,
        // so the service starts in that state.
        assertTrue(Screens.settle(30_000) {
            EngineHooks.snapshotLoaded() && EngineHooks.enforcing() &&
                EngineHooks.modes.resolve(EngineHooks.snapshot(), EngineHooks.nowMs()).kiosk == Kiosk.STUDY
        })

        // A phone has been up longer than the wall's 800 ms relaunch throttle; Robolectric's clock starts at 0.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val service = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
            val admin = ComponentName(app, AdminReceiver::class.java)
            // Each call drains the started activities, so a Home intent counts once it has been
            // launched.
            val launched = { generateSequence { shadowOf(app).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_HOME) } }
            assertTrue("the wall is launched", Screens.settle(30_000) { launched() })
            // Lock task may run only the app itself and the study app.
            assertEquals(setOf(app.packageName, "com.example.reader"), dpm.getLockTaskPackages(admin).toSet())
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.packageManager.getComponentEnabledSetting(ComponentName(app, ChildrenApp.ENDED_HOME_ALIAS)))
            // The status the service exposes carries the study mode's title from the engine's
            // resources.
            assertEquals(app.getString(com.obtalio.core.engine.R.string.mode_study_title), AppBlockerService.status?.title)
        } finally {
            service.destroy()
        }
    }
}
