/*
 * Handles two provisioning callbacks for the children product. When device ownership is observed,
 * it records the channel, stamps the first run with the engine clock and arms the ADB lock. When
 * admin extras arrive, it adopts the provisioned language, raises a device event for a QR naming
 * another product, and records any non-blank channel from the extras. Each callback logs and
 * swallows its exceptions rather than throwing.
 */
package com.obtalio.children.sync

import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.obtalio.children.ui.locale.AppLanguage
import com.obtalio.core.data.prefs.FirstRunStore
import com.obtalio.core.engine.hardening.AdbLockScheduler
import com.obtalio.core.engine.report.DeviceEvents
import com.obtalio.core.engine.spi.EngineHooks
import com.obtalio.core.engine.spi.ProvisioningHooks
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Children-product [ProvisioningHooks]: records the provisioning channel and
 * first run, and reads the children-specific admin extras.
 */
@Singleton
class ChildProvisioningBinder @Inject constructor(
    private val firstRun: FirstRunStore,
    private val adbLock: AdbLockScheduler,
) : ProvisioningHooks {
    private companion object {
        const val TAG = "ChildProvisioning"

        /** Provisioning admin-extras keys. */
        const val EXTRA_CHANNEL = "com.obtalio.children.channel"
        const val EXTRA_LANGUAGE = "com.obtalio.children.language"
        const val EXTRA_PRODUCT = "com.obtalio.children.product"
        const val PRODUCT_CHILDREN = "children"
    }

    override fun onDeviceOwnerObserved(context: Context, channel: String) {
        // The three steps share one try, so a failure in recordChannel also skips markFirstRun and
        // armIfNew.
        try {
            firstRun.recordChannel(channel)
            firstRun.markFirstRun(EngineHooks.nowMs())
            adbLock.armIfNew()
        } catch (e: Exception) {
            Log.e(TAG, "Could not record the provisioning channel", e)
        }
    }

    override fun onAdminExtras(context: Context, extras: PersistableBundle?) {
        // Null extras leave the language, product check and channel untouched.
        if (extras == null) return
        // A single try covers all three steps: an exception in language adoption skips the product
        // check and channel recording.
        try {
            // The chosen provisioning language.
            AppLanguage.adoptProvisioned(context, extras.getString(EXTRA_LANGUAGE))
            // Report a QR that provisioned a product other than children.
            val product = extras.getString(EXTRA_PRODUCT)
            // An absent product key is not reported; only a present value other than "children"
            // is.
            if (product != null && product != PRODUCT_CHILDREN) {
                Log.e(TAG, "Provisioned from a '$product' QR, not a children one")
                // The product is reduced to letters, digits and underscores before reporting, so
                // "adult-pro" is sent as "adultpro".
                DeviceEvents.raise(
                    "wrong_product",
                    EngineHooks.nowMs(),
                    product.filter { ch -> ch.isLetterOrDigit() || ch == '_' },
                )
            }
            // Record a non-blank channel carried in the extras.
            extras.getString(EXTRA_CHANNEL)?.takeIf { ch -> ch.isNotBlank() }
                ?.let { ch -> firstRun.recordChannel(ch) }
        } catch (e: Exception) {
            Log.e(TAG, "Could not read the provisioning extras", e)
        }
    }
}
