package com.obtalio.core.data.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.obtalio.core.data.deviceProtected

/**
 * Preferences files in device-protected storage, readable before the
 * device is first unlocked.
 */
internal object DeviceProtectedPrefs {

    /**
     * Every store opens its file through here, so all of them share device-protected storage.
     */
    fun open(context: Context, name: String): SharedPreferences =
        context.deviceProtected().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The device's boot count, or 0 when it cannot be read. Logged because
     * boot-count anchors will not match in that case.
     */
    fun bootCount(context: Context): Int = try {
        // 0 is also returned when the setting is absent.
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, 0)
    } catch (e: Exception) {
        Log.w(TAG,
            "BOOT_COUNT unreadable on ${Build.MANUFACTURER} - anchors will not match", e)
        // Any read failure falls back to 0, the same value as an absent setting.
        0
    }

    private const val TAG = "AdultsPrefs"
}
