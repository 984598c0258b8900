package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * First-run record, onboarding flag and provisioning channel, in
 * device-protected storage.
 */
class FirstRunStore(context: Context) {

    /**
     * Device-protected, so the first-run record can be read before the first unlock.
     */
    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    val firstRunAtMs: Long get() = prefs.getLong(KEY_FIRST_RUN_AT, 0L)

    fun markFirstRun(atMs: Long) {
        // Write-once for positive values. A non-positive atMs is stored but still reads as unset,
        // so a later call overwrites it.
        if (firstRunAtMs > 0L) return
        prefs.edit().putLong(KEY_FIRST_RUN_AT, atMs).apply()
    }

    var onboardingDone: Boolean
        get() = prefs.getBoolean(KEY_ONBOARDING_DONE, false)
        set(v) {
            prefs.edit().putBoolean(KEY_ONBOARDING_DONE, v).apply()
        }

    /** The recorded provisioning channel, or null. */
    val provisioningChannel: String? get() = prefs.getString(KEY_CHANNEL, null)

    /**
     * Record [channel], merged against what is already there so the value
     * cannot forget a QR setup.
     */
    fun recordChannel(channel: String) {
        val current = provisioningChannel
        // A null merge, meaning no record and an observation that is neither QR nor cable, writes
        // nothing.
        val merged = ProvisioningRecord.merge(current, channel) ?: return
        // Skips the disk write when the merge changes nothing.
        if (merged != current) prefs.edit().putString(KEY_CHANNEL, merged).apply()
    }

    /**
     * Also erases the channel, which is the only way shown that a QR record is lost.
     */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE = "adults_first_run"
        const val KEY_FIRST_RUN_AT = "first_run_at"
        const val KEY_ONBOARDING_DONE = "onboarding_done"
        const val KEY_CHANNEL = "provisioning_channel"
    }
}
