package com.obtalio.core.engine.dns

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.obtalio.core.engine.policy.DeviceOwnerManager
import com.obtalio.core.engine.spi.EngineHooks

/**
 * Keeps the device's Private DNS pinned to our resolver.
 *
 * Watches the Private DNS mode and hostname settings; after a change settles,
 * re-checks and repairs only if our resolver is no longer in force.
 */
class PrivateDnsObserver(
    private val context: Context,
    private val deviceOwnerManager: DeviceOwnerManager,
    private val handler: Handler,
) : ContentObserver(handler) {

    private val repair: Runnable = Runnable {
        // Nothing to do while protection may not be written, or while the pin still holds.
        if (!EngineHooks.protectionWritable() ||
            deviceOwnerManager.isPrivateDnsIntact()) {
            return@Runnable
        }
        Log.w(TAG, "Private DNS changed outside the app - repairing")
        deviceOwnerManager.reportPrivateDnsTamper()
        deviceOwnerManager.ensurePrivateDnsEnforced()
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        Log.d(TAG, "Private DNS settings changed (self=$selfChange, uri=$uri)")
        // A burst of writes (mode and hostname change together) must collapse
        // into one check: remove before post.
        handler.removeCallbacks(repair)
        handler.postDelayed(repair, SETTLE_MS)
    }

    /**
     * Start watching. The failure mode of not registering is
     * "Private DNS can be changed without us noticing", so we log it rather than
     * throwing.
     */
    fun register() {
        try {
            val resolver = context.contentResolver
            for (key in WATCHED_KEYS) {
                resolver.registerContentObserver(Settings.Global.getUriFor(key), false, this)
            }
            Log.d(TAG, "Private DNS observer registered")
        } catch (e: Exception) {
            Log.e(TAG, "Could not register the Private DNS observer", e)
        }
    }

    fun unregister() {
        // A check already queued must not survive the observing ending.
        handler.removeCallbacks(repair)
        try {
            context.contentResolver.unregisterContentObserver(this)
        } catch (e: Exception) {
            Log.e(TAG, "Could not unregister the Private DNS observer", e)
        }
    }

    companion object {
        private const val TAG = "AdultsDnsObserver"

        /** Delay before re-checking after a settings change. */
        private const val SETTLE_MS = 400L

        private val WATCHED_KEYS = listOf(
            "private_dns_mode",
            "private_dns_specifier",
        )
    }
}
