/*
 * Seeds what enforcement leaves on a device-owner phone, then queues remove_protection on the
 * backend and waits for its ack. A "done" status must arrive, and afterwards owner status, the
 * suspension, the restriction and the ended-home alias must all be gone. The test also checks that
 * EngineHooks still reports a teardown, so enforcement stays down.
 */
package com.obtalio.children.jobs

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.UserManager
import com.obtalio.children.AppTest
import com.obtalio.children.ReleasingDevicePolicyManager
import com.obtalio.children.ChildrenApp
import com.obtalio.children.Screens
import com.obtalio.children.engine.receiver.AdminReceiver
import com.obtalio.core.engine.spi.EngineHooks
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDevicePolicyManager
import org.robolectric.util.ReflectionHelpers

/** Job 26, teardown: remove_protection from the server hands the phone back and is acked done. */
@Config(shadows = [ReleasingDevicePolicyManager::class])
class TeardownJobTest : AppTest() {

    @Test
    fun job26_removeProtectionClearsOwnerLiftsSuspensionsAndAcksDone() {
        seedLinkedChild()
        makeDeviceOwner()
        // Starts the manifest's providers for this test.
        startManifestProviders()
        val dpm = app.getSystemService(DevicePolicyManager::class.java)!!
        val admin = ComponentName(app, AdminReceiver::class.java)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The game must be installed before it can be suspended.
            packageName = GAME; applicationInfo = ApplicationInfo().apply { packageName = GAME }
        })
        // What enforcement left on the phone: a suspended app, a held restriction, the lock wall as home.
        dpm.setPackagesSuspended(admin, arrayOf(GAME), true)
        dpm.addUserRestriction(admin, UserManager.DISALLOW_FACTORY_RESET)
        // The ended-home alias, enabled here the way enforcement sets the lock wall as home;
        // teardown must disable it again.
        val alias = ComponentName(app, ChildrenApp.ENDED_HOME_ALIAS)
        app.packageManager.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        // queueCommand returns the command's id, which the ack is matched on.
        val command = backend.queueCommand("remove_protection")
        // Waits up to 20 seconds for an ack carrying this command's id.
        assertTrue("teardown acked", Screens.settle(20_000) { backend.received.acks.any { it["id"] == JsonPrimitive(command) } })
        val ack = backend.received.acks.first { it["id"] == JsonPrimitive(command) }
        // The whole ack is the failure message, so a wrong status shows what was sent.
        assertEquals(ack.toString(), JsonPrimitive("done"), ack["status"])

        assertFalse(dpm.isDeviceOwnerApp(app.packageName))
        // No owner is left to ask isPackageSuspended, so the platform's own record is read.
        assertFalse(GAME in ReflectionHelpers.getStaticField<Set<String>>(ShadowDevicePolicyManager::class.java, "suspendedPackages"))
        assertFalse(app.getSystemService(UserManager::class.java)!!.hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET))
        // The alias must end disabled, not merely back to its default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(alias))
        assertTrue("enforcement stays down", EngineHooks.tearingDown())
    }

    private companion object {
        /**
         * A package used only as the suspension target.
         */
        const val GAME = "com.example.game"
    }
}
