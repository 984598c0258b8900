/*
 * Holds three boolean protection flags, each false until written and read straight from
 * preferences. Only accountBound is written with commit(), which blocks until the value is on
 * disk; the other flags use apply(), which updates memory at once and writes in the background.
 */
package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Durable protection flags, in device-protected storage.
 */
class ProtectionStore(context: Context) {

    private val prefs: SharedPreferences =
        DeviceProtectedPrefs.open(context.applicationContext, FILE)

    /** Written synchronously with commit(), not apply(). */
    var accountBound: Boolean
        get() = prefs.getBoolean(KEY_ACCOUNT_BOUND, false)
        set(v) {
            prefs.edit().putBoolean(KEY_ACCOUNT_BOUND, v).commit()
        }

    var lifted: Boolean
        get() = prefs.getBoolean(KEY_LIFTED, false)
        set(v) {
            prefs.edit().putBoolean(KEY_LIFTED, v).apply()
        }

    var everEnforced: Boolean
        get() = prefs.getBoolean(KEY_EVER_ENFORCED, false)
        set(v) {
            prefs.edit().putBoolean(KEY_EVER_ENFORCED, v).apply()
        }

    /**
     * Uses apply(), so unlike the accountBound setter it does not wait for the disk write.
     */
    fun clear() = prefs.edit().clear().apply()

    private companion object {
        const val FILE = "adults_protection"
        const val KEY_ACCOUNT_BOUND = "account_bound"
        const val KEY_LIFTED = "lifted"
        const val KEY_EVER_ENFORCED = "ever_enforced"
    }
}
