package com.obtalio.core.engine.permission

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log

/**
 * Reads — and opens the screen to grant — "usage access", the one permission
 * the user must hand over themselves because no dialog can.
 */
object UsageAccess {

    private const val TAG = "AdultsUsageAccess"

    /**
     * Whether the user has granted usage access to this app, read from the
     * AppOps mode of the usage-stats operation.
     */
    fun isGranted(context: Context): Boolean = try {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        // Modes other than allowed and default, such as ignored or errored, read as not granted.
        when (
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.packageName,
            )
        ) {
            AppOpsManager.MODE_ALLOWED -> true

            // The default mode leaves the answer to the permission grant itself.
            AppOpsManager.MODE_DEFAULT -> context.checkCallingOrSelfPermission(
                Manifest.permission.PACKAGE_USAGE_STATS
            ) == PackageManager.PERMISSION_GRANTED

            else -> false
        }
    }
    catch (t: Exception) {
        Log.e(TAG, "Could not read the usage-access appop", t)

        // If the mode cannot be read, access counts as not granted, so callers go on asking for it
        // instead of assuming it.
        false
    }

    /**
     * Opens the screen where the user grants usage access.
     *
     * On Android 11 and up the [android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS]
     * Intent is first tried with a `package:` URI for this app.
     *
     * Tries the targeted form first and degrades to the bare screen, then to
     * [android.provider.Settings.ACTION_SETTINGS].
     */
    fun openSettings(context: Context): Boolean {
        // The order matters: the most targeted screen comes first, and the first one that starts
        // ends the loop. The package URI form is only tried on Android 11 and up.
        val attempts = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                add(
                    Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                )

            add(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            add(Intent(Settings.ACTION_SETTINGS))
        }

        for (intent in attempts) {
            try {
                // A non-activity context cannot start an activity without NEW_TASK.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            }
            catch (t: Exception) { Log.w(TAG, "Settings screen rejected ${intent.data ?: intent.action}", t) }
        }

        Log.e(TAG, "Could not open any settings screen")

        // Reached only when every attempt threw.
        return false
    }
}
