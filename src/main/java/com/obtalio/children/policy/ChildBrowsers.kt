package com.obtalio.children.policy

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

/** The browsers installed on the phone. */
object ChildBrowsers {

    private const val TAG = "ChildBrowsers"

    /** Every package that opens a web link; empty when the query fails. */
    fun installed(context: Context): Set<String> = try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://")).addCategory(Intent.CATEGORY_BROWSABLE)
        context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            .mapNotNull { it.activityInfo?.packageName }
            .toSet()
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate the browsers", e)
        emptySet()
    }
}
