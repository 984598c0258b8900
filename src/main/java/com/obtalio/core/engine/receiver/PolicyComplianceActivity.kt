package com.obtalio.core.engine.receiver

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.service.AppBlockerService
import com.obtalio.core.engine.spi.EngineHooks

/**
 * The Device-Owner provisioning compliance step.
 *
 * Hands the admin extras to the provisioning hook, applies the baseline once
 * the app is Device Owner, starts the enforcer and opens the wizard.
 */
class PolicyComplianceActivity : Activity() {

    private companion object {
        const val TAG = "AdultsPolicyCompliance"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // extras may be null; the hook receives it as is.
        val extras = intent?.getParcelableExtra<PersistableBundle>(
            DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE,
        )
        // The extras are handed over before the baseline runs; a failing
        // hook is only logged.
        try {
            // Runs on the main thread and finishes before the baseline thread starts, so the
            // extras are handed over first.
            EngineHooks.provisioning?.onAdminExtras(
                applicationContext,
                extras,
            )
        } catch (e: Exception) {
            Log.e(TAG, "Provisioning extras hook failed", e)
        }

        // The setup thread and enforcer are started but not awaited; the result is set and the
        // activity finishes at once.
        applyBaselineSetup()
        openWizard()
        setResult(RESULT_OK)
        finish()
    }

    private fun applyBaselineSetup() {
        val appContext = applicationContext
        Thread {
            try {
                val manager = DeviceOwnerManager(appContext)
                if (!manager.isDeviceOwner()) {
                    Log.w(TAG, "Policy compliance ran without Device Owner")
                    return@Thread
                }
                // Runs whether or not the engine is activated, unlike the basic restrictions.
                manager.setOrganizationIdOnce()
                // The basic restrictions only once activated.
                if (com.obtalio.core.engine.spi.EngineHooks.activated()) {
                    manager.applyBasicRestrictions()
                }
                // A throwing hook is caught below.
                com.obtalio.core.engine.spi.EngineHooks.provisioning
                    ?.onDeviceOwnerObserved(appContext, "qr")
            } catch (e: Exception) {
                Log.e(TAG, "Baseline setup failed during policy compliance", e)
            }
        }.apply { isDaemon = true }.start()

        // Starts the enforcer without waiting for the setup thread.
        AppBlockerService.start(this)
    }

    private fun openWizard() {
        try {
            // Without a launch intent the wizard is silently not opened.
            val launch = packageManager.getLaunchIntentForPackage(packageName) ?: return
            // NEW_TASK because this activity finishes right after the launch.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(launch)
        } catch (e: Exception) {
            Log.e(TAG, "Could not open the wizard", e)
        }
    }
}
