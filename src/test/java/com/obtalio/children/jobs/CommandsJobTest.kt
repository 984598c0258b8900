/*
 * Queues five supervisor commands on the backend, lets the phone sync and run them, and checks
 * each ack's status and effect: uninstall blocked for the chat app, the game uninstalled through
 * the package installer, a posted message, and a failed ack for the unknown type. A sixth command,
 * remove_protection, is queued only after those checks and must leave the app no longer device
 * owner.
 */
package com.obtalio.children.jobs

import android.app.Notification
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import com.obtalio.children.AppTest
import com.obtalio.children.ReleasingDevicePolicyManager
import com.obtalio.children.Screens.settle
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 16, server commands: the supervisor's uninstall, uninstall-block, message, resync, an
 * unknown type and remove_protection run on the phone and are acked back.
 */
@Config(shadows = [ReleasingDevicePolicyManager::class])
class CommandsJobTest : AppTest() {

    @Test
    fun job16_serverCommandsRunAndAreAcked() {
        seedLinkedChild()
        makeDeviceOwner()
        startManifestProviders()
        val pm = shadowOf(app.packageManager)
        for (pkg in listOf(GAME, CHAT)) {
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        }
        val sync = SyncParts.of<ChildSyncCoordinator>(app)
        // Commands are queued only once the engine is enforcing.
        assertTrue(settle(15_000) { EngineHooks.enforcing() })

        // Each queueCommand returns the id that the matching ack carries back.
        val block = backend.queueCommand("set_uninstall_blocked", buildJsonObject { put("package_name", CHAT); put("blocked", true) })
        val uninstall = backend.queueCommand("uninstall_app", buildJsonObject { put("package_name", GAME) })
        val message = backend.queueCommand("message", buildJsonObject { put("text", "Dinner is ready") })
        val resync = backend.queueCommand("resync")
        val unknown = backend.queueCommand("dance")
        sync.requestImmediateSync()
        // The platform removes the app and reports back to the status receiver the app handed it.
        val installer = shadowOf(app.packageManager.packageInstaller)
        // The uninstall has reached the installer once the app has handed it a status receiver for
        // GAME; until then there is no receiver to report to.
        assertTrue(settle(15_000) { installer.getLastUninstalledStatusReceiver(GAME) != null })
        pm.deletePackage(GAME)
        // Sending STATUS_SUCCESS to that receiver completes the uninstall as the platform would
        // after deleting the package.
        installer.getLastUninstalledStatusReceiver(GAME)
            .sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
        // A sync is requested on each poll so that acks made after the first pass are uploaded;
        // five acks cover the five queued commands.
        assertTrue(settle(15_000) { sync.requestImmediateSync(); statuses().size >= 5 })

        assertEquals(mapOf(block to "done", uninstall to "done", message to "done", resync to "done", unknown to "failed"), statuses())
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        assertTrue(dpm.isUninstallBlocked(ComponentName(app, AdminReceiver::class.java), CHAT))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
        assertTrue(posted.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Dinner is ready" })

        val remove = backend.queueCommand("remove_protection")
        assertTrue(settle(20_000) { sync.requestImmediateSync(); statuses().containsKey(remove) })
        assertEquals("done", statuses()[remove])
        assertFalse(dpm.isDeviceOwnerApp(app.packageName))
    }

    /**
     * Maps each ack's id to its status, with a later ack for the same id replacing an earlier one,
     * and throws on an ack missing either field; for example, an ack with id c1 and status done
     * gives c1 to done.
     */
    private fun statuses(): Map<String, String> =
        backend.received.acks.associate { it["id"]!!.jsonPrimitive.content to it["status"]!!.jsonPrimitive.content }

    private companion object {
        const val GAME = "com.example.game"
        const val CHAT = "com.example.chat"
    }
}
