/*
 * Walks device-owner provisioning in order. The mode activity must finish at once with a fully
 * managed answer that keeps system apps. The admin the engine names must be a proper device admin
 * receiver. Once the app is device owner, the compliance activity must finish OK and start
 * MainActivity. A first-run record with its channel and an alarm for AdbLockReceiver must follow.
 */
package com.obtalio.children.jobs

import android.app.Activity
import android.app.AlarmManager
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.PersistableBundle
import com.obtalio.children.AppTest
import com.obtalio.children.Screens
import com.obtalio.children.ui.MainActivity
import com.obtalio.core.data.prefs.FirstRunStore
import com.obtalio.core.engine.hardening.AdbLockReceiver
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.receiver.PolicyComplianceActivity
import com.obtalio.core.engine.receiver.ProvisioningModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 20, device-owner provisioning: the mode answer, the admin receiver, then policy compliance. */
class ProvisioningJobTest : AppTest() {

    @Test
    fun job20_provisioningAnswersModeAndCompliesAsDeviceOwner() {
        // Admin extras, passed the way the platform passes them on both provisioning intents.
        val extras = PersistableBundle().apply {
            putString("com.obtalio.children.channel", "shop")
            putString("com.obtalio.children.product", "children")
        }
        val app = app
        val mode = Robolectric.buildActivity(ProvisioningModeActivity::class.java,
            Intent(DevicePolicyManager.ACTION_GET_PROVISIONING_MODE).putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup().get()
        // The mode answer is given in onCreate: the activity is already finishing with a result.
        assertTrue(mode.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(mode).resultCode)
        val answer = shadowOf(mode).resultIntent
        assertEquals(DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE, answer.getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1))
        // Provisioning is asked to leave all system apps enabled.
        assertTrue(answer.getBooleanExtra(DevicePolicyManager.EXTRA_PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED, false))

        // The admin the engine names is the manifest's device admin receiver.
        val admin = DeviceOwnerManager(app).admin()
        // Fetched with meta data, since the device admin policy file is declared there.
        val receiver = app.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertTrue(DeviceAdminReceiver::class.java.isAssignableFrom(Class.forName(receiver.name)))
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        assertTrue(receiver.metaData.containsKey(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA))

        // Compliance runs only after the app has become device owner, as on a real phone.
        makeDeviceOwner()
        val compliance = Robolectric.buildActivity(PolicyComplianceActivity::class.java,
            Intent(DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE).putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)).setup().get()
        assertTrue(compliance.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(compliance).resultCode)
        // Compliance hands off to the app's main screen.
        assertEquals(MainActivity::class.java.name, shadowOf(compliance).nextStartedActivity.component?.className)
        val firstRun = FirstRunStore(app)
        // The first-run time is written off the main thread, so the test waits for it.
        assertTrue(Screens.settle(30_000) { firstRun.firstRunAtMs > 0 })
        // The recorded channel is qr, not the shop value given in the extras.
        assertEquals("qr", firstRun.provisioningChannel)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)
        assertTrue(Screens.settle(30_000) {
            // An alarm whose pending intent targets AdbLockReceiver must be scheduled.
            alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.component?.className == AdbLockReceiver::class.java.name }
        })
    }
}
