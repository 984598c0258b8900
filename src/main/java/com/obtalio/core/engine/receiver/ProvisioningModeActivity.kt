/*
 * Reads the admin extras from the incoming request, replies with RESULT_OK and the chosen mode,
 * and finishes without showing any UI.
 */
package com.obtalio.core.engine.receiver

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

/**
 * Answers the provisioning-mode request: a fully managed device with all
 * system apps left enabled, and the admin extras passed through.
 */
class ProvisioningModeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Null when the request carried no admin extras bundle.
        val extras =
            intent.getParcelableExtra<PersistableBundle>(
                DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE,
            )

        setResult(
            RESULT_OK,
            Intent().apply {
                putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_MODE,
                    DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
                )
                putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED,
                    true,
                )
                // A null bundle is left out, so a request without extras gets a reply without that
                // key.
                if (extras != null) {
                    putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, extras)
                }
            },
        )
        // setResult has already run, so the caller receives the reply when the activity finishes.
        finish()
    }
}
