package com.obtalio.children.jobs

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.sync.ChildSyncCoordinator
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.update.AutoUpdateManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/**
 * Job 25, self-update: the manifest names a newer build of this app; the APK is downloaded, its
 * sha256 and signer checked, committed to PackageInstaller, and the installer's answer handled.
 */
class SelfUpdateJobTest : AppTest() {

    @Test
    fun job25_newerSignedBuildIsCommittedAndTheInstallersAnswerHandled() {
        seedLinkedChild()
        makeDeviceOwner()
        val pm = app.packageManager
        val self = app.packageName
        val newer = pm.getPackageInfo(self, 0).longVersionCode + 1
        // The installed app's signing certificate, and what the platform reads out of the downloaded archive.
        val signer = Signature(byteArrayOf(0x30, 0x82.toByte(), 0x01, 0x0a, 0x42))
        shadowOf(pm).getInternalMutablePackageInfo(self).signatures = arrayOf(signer)
        val download = File(app.cacheDir, "update_$self.apk")
        shadowOf(pm).setPackageArchiveInfo(download.absolutePath, PackageInfo().apply {
            packageName = self; longVersionCode = newer; signatures = arrayOf(signer)
        })
        backend.publishUpdate(self, newer.toInt(), "2.0", apk())

        val blocker = Robolectric.buildService(AppBlockerService::class.java).create()
        try {
            val installer = pm.packageInstaller
            // Robolectric's installer is not thread-safe: its sessions are read only once the pass that
            // installs (on the service's IO thread, or here) has let go of the downloaded APK.
            assertTrue("install session committed, the downloaded APK not kept", Screens.settle(60_000) {
                AutoUpdateManager.checkAndUpdate() // the service's periodic pass, should another test's pass still hold it
                !download.exists() && installer.allSessions.any { it.appPackageName == self }
            })
            val session = installer.openSession(installer.allSessions.first { it.appPackageName == self }.sessionId)
            val statusReceiver = ReflectionHelpers.getField<IntentSender?>(Shadow.extract(session), "statusReceiver")
            assertTrue("the session was committed", statusReceiver != null)

            // The platform installer answers (Robolectric's own answer carries no status): the user must confirm.
            val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
            statusReceiver!!.sendIntent(app, 0, Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm), null, null)
            Screens.settle(500)
            val shown = shadowOf(app).nextStartedActivity
            assertEquals(confirm.action, shown?.action)
            assertTrue(shown!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

            val sync = SyncParts.of<ChildSyncCoordinator>(app)
            val details = { backend.received.events.filter { it["type"] == JsonPrimitive("self_update") }.map { (it["detail"] as JsonPrimitive).content } }
            assertTrue("self_update events reported", Screens.settle(15_000) {
                sync.requestImmediateSync()
                details().containsAll(listOf("$newer install committed", "install needs user action"))
            })
        } finally {
            blocker.destroy()
        }
    }

    /** An APK is a zip. */
    private fun apk(): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            for ((name, body) in listOf("AndroidManifest.xml" to "manifest", "classes.dex" to "dex\n035")) {
                zip.putNextEntry(ZipEntry(name)); zip.write(body.toByteArray()); zip.closeEntry()
            }
        }
    }.toByteArray()
}
