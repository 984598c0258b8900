package com.obtalio.children.sync

import android.content.Context
import android.content.SharedPreferences
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import kotlin.text.Regex

/**
 * The per-device DNS name for this child, kept in device-protected storage so it
 * can be read before first unlock.
 */
object ChildDnsHost {

    private const val TAG = "ChildDnsHost"
    private const val PREFS = "child_dns"
    private const val KEY_HOST = "host"

    /** Accepted names: a 16–40 character label under the children's DNS zone. */
    private val PATTERN = Regex("^[a-z0-9]{16,40}\\.c\\.dns\\.filterzone\\.example$")

    /**
     * Null is never valid.
     */
    fun isValid(host: String?): Boolean = host != null && PATTERN.matches(host)

    /**
     * The stored name, or null when none is stored or it isn't valid. Never throws.
     */
    fun current(context: Context): String? = try {
        // An invalid stored value reads as null but stays in storage.
        prefs(context).getString(KEY_HOST, null)?.takeIf { isValid(it) }
    } catch (e: Exception) {
        android.util.Log.e(TAG, "Could not read the DNS name", e)
        null
    }

    /**
     * Stores a valid served name; a missing or invalid one clears the stored name.
     */
    fun save(context: Context, served: String?) {
        val value = served?.takeIf { isValid(it) }
        // A null served name means no per-device name, so only a rejected non-null name is logged.
        if (served != null && value == null) {
            android.util.Log.w(TAG, "Ignoring a DNS name outside our zone: $served")
        }
        try {
            val prefs = prefs(context)
            // An unchanged value skips the write and the log; null to null also returns here.
            if (prefs.getString(KEY_HOST, null) == value) return
            // apply() writes to disk asynchronously, but later reads in this process see the new
            // value.
            prefs.edit().also { e ->
                if (value == null) e.remove(KEY_HOST) else e.putString(KEY_HOST, value)
            }.apply()
            // A null value means the shared children name is used.
            android.util.Log.i(TAG, "DNS name is now ${value ?: "the shared children name"}")
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Could not store the DNS name", e)
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        DeviceProtectedPrefs.open(context, PREFS)
}
