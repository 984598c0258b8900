/*
 * Runs the enforcement service against a served policy that allows only the reader while the game
 * is reported in front. The test waits for the engine to load that snapshot and enforce it, plants
 * a resume event, and starts the blocker itself. It then checks for a launch of the home screen,
 * suspension of the game but not the reader, and the protection notification.
 */
package com.obtalio.children.jobs

import android.app.Notification
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 18, the enforcement service: a disallowed app in front is suspended and the phone goes home. */
class BlockerJobTest : AppTest() {

    @Test
    fun job18_blockerSuspendsDisallowedForegroundAppAndGoesHome() {
        seedLinkedChild()
        backend.setPolicy(buildJsonObject { putJsonArray("allowed") { add("com.example.reader") } })
        makeDeviceOwner()
        for (pkg in listOf("com.example.reader", "com.example.game")) installLaunchable(pkg)
        assertTrue(Screens.settle(30_000) {
            EngineHooks.snapshotLoaded() && EngineHooks.enforcing() &&
                "com.example.reader" in EngineHooks.snapshot().allowedPackages
        })
        // A resumed event for the game, stamped with the current time, is what the blocker can
        // read as the app in front.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)!!)
            .addEvent("com.example.game", System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED)

        // Robolectric does not run started services, so the blocker is created and handed one
        // start here.
        val service = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
            val admin = ComponentName(app, AdminReceiver::class.java)
            // Pops recorded activity starts until one has the home category or none is left;
            // popped starts are gone for later polls.
            val home = { generateSequence { shadowOf(app).nextStartedActivity }.any { it.hasCategory(Intent.CATEGORY_HOME) } }
            assertTrue("blocked app sent home", Screens.settle(30_000) { home() })
            assertTrue(dpm.isPackageSuspended(admin, "com.example.game"))
            assertFalse(dpm.isPackageSuspended(admin, "com.example.reader"))

            val notification = shadowOf(service.get()).lastForegroundNotification
            assertEquals("protection", notification.channelId)
            assertEquals(app.getString(com.obtalio.core.engine.R.string.protection_notif),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        } finally {
            // Destroyed in finally so the running blocker ends even when an assertion fails.
            service.destroy()
        }
    }

    /**
     * Installs pkg with a launcher activity named pkg plus .Main, for example
     * com.example.game.Main.
     */
    private fun installLaunchable(pkg: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}
