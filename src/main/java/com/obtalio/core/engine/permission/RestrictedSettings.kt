package com.obtalio.core.engine.permission

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log

/**
 * Reads whether Android 13+ "restricted settings" block this app's special-access grants.
 */
object RestrictedSettings {

    private const val TAG = "AdultsRestrictedSettings"

    /** The AppOps operation behind restricted settings. */
    private const val OPSTR_ACCESS_RESTRICTED_SETTINGS = "android:access_restricted_settings"

    /**
     * Whether restricted settings are armed for this app, read from the AppOps mode of
     * [OPSTR_ACCESS_RESTRICTED_SETTINGS]. Below Android 13 there are none.
     */
    fun isRestricted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return try {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            when (
                appOps.unsafeCheckOpNoThrow(
                    OPSTR_ACCESS_RESTRICTED_SETTINGS,
                    Process.myUid(), context.packageName,
                )
            ) {
                AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_IGNORED -> true
                else -> false
            }
        } catch (t: Exception) {
            Log.e(TAG, "Could not read the restricted-settings appop", t)
            false
        }
    }
}
