/*
 * Two Robolectric tests of failure paths built on the AppTest fixture. The first queues a
 * "remove_protection" command while the app holds device owner and blocks uninstall of a test
 * package, then syncs until that command is acked. It then checks that the ack reports the refused
 * owner clear, that ownership and the uninstall block are both still in place, and that
 * EngineHooks stops reporting a teardown. The second drives AdbLockStore's grace check through
 * Robolectric's monotonic clock and a changed boot count.
 */
package com.obtalio.core.engine.teardown

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import java.time.Duration
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.jobs.SyncParts
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.data.prefs.AdbLockStore
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Error paths the teardown (job 26) and the ADB lock (job 23) rest on. */
class TeardownRefusedTest : AppTest() {

    /** Robolectric's DevicePolicyManager never lets go of the owner, as a refusing platform would not. */
    @Test
    fun aRefusedOwnerClearIsRetriedOnTicksThenAbortedAckedFailedAndEnforcementReArmed() {
        seedLinkedChild()
        makeDeviceOwner()
        startManifestProviders()
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        val admin = ComponentName(app, AdminReceiver::class.java)
        // Puts GAME on the shadow device so that it exists before its uninstall is blocked below
        // and checked again after the aborted teardown.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = GAME; applicationInfo = ApplicationInfo().apply { packageName = GAME }
        })
        dpm.setUninstallBlocked(admin, GAME, true)

        // Runs the service's onCreate and one onStartCommand with flags 0 and start id 1; the
        // finally block destroys it so it does not outlive this test.
        val blocker = Robolectric.buildService(AppBlockerService::class.java).create().startCommand(0, 1)
        try {
            val command = backend.queueCommand("remove_protection")
            val sync = SyncParts.of<ChildSyncCoordinator>(app)
            // Each time Screens.settle runs the block, it asks for a sync and then looks for an
            // ack whose "id" is the queued command; the assertion uses the result of settle.
            assertTrue("teardown acked", Screens.settle(30_000) {
                sync.requestImmediateSync() // the outbox drains on the next pass rather than a minute later
                backend.received.acks.any { it["id"] == JsonPrimitive(command) }
            })
            // The same match as in the loop picks out the ack that ended it; passing
            // ack.toString() as the message below prints the whole ack if its status is wrong.
            val ack = backend.received.acks.first { it["id"] == JsonPrimitive(command) }
            assertEquals(ack.toString(), JsonPrimitive("failed"), ack["status"])
            // The detail joins the failed step and its reason with a colon.
            assertEquals(JsonPrimitive("clear_device_owner:clear_refused"), ack["detail"])
            assertTrue(dpm.isDeviceOwnerApp(app.packageName))
            assertTrue("the uninstall block is put back", dpm.isUninstallBlocked(admin, GAME))
            // A pass that serves the command again before its ack drains starts it once more; that one is aborted too.
            assertTrue("enforcement re-armed", Screens.settle(15_000) { !EngineHooks.tearingDown() })
        } finally {
            // Runs even when an assertion above fails.
            blocker.destroy()
        }
    }

    @Test
    fun theAdbGraceRunsOnTheMonotonicClockAndFailsClosedAfterAReboot() {
        val store = AdbLockStore(app)
        // A store that was never armed reports no elapsed grace, even with a grace of 0.
        assertFalse("not armed", store.graceElapsed(0L, 0L))
        // Only the first arm counts: it returns true, and the second call returns false with WALL
        // + 1.
        assertTrue(store.armIfNew(WALL))
        assertFalse("armed once", store.armIfNew(WALL + 1))
        // The wall clock has moved by a full GRACE, but no monotonic time has passed, so the grace
        // is still running.
        assertFalse(store.graceElapsed(WALL + GRACE, GRACE))
        // Idling the paused main looper moves Robolectric's SystemClock on by GRACE without
        // touching the wall-clock argument.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GRACE))
        // The wall time given is back at WALL, yet the 180_000 monotonic ms that passed end the
        // grace.
        assertTrue(store.graceElapsed(WALL, GRACE))

        // A new boot count makes a store built afterwards see a different boot, so its earlier
        // monotonic reading no longer applies and the wall clock decides.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 7)
        val rebooted = AdbLockStore(app)
        // After the reboot the grace is measured from WALL on the wall clock: WALL + 179_999 is
        // still inside it, and WALL + 180_000 is exactly at its end.
        assertFalse(rebooted.graceElapsed(WALL + GRACE - 1, GRACE))
        assertTrue(rebooted.graceElapsed(WALL + GRACE, GRACE))
        assertTrue("a wall clock before the arm counts as elapsed", rebooted.graceElapsed(WALL - 1, GRACE))
    }

    /**
     * GRACE is 180_000 ms, three minutes. WALL is only a fixed wall-clock reading in ms to arm at.
     */
    private companion object {
        const val GAME = "com.example.game"
        const val WALL = 1_750_000_000_000L
        const val GRACE = 180_000L
    }
}
