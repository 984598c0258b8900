package com.obtalio.core.engine.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log

/**
 * The permission and state that [ForegroundTypes.LOCATION] depends on — read
 * here from a real `Context`.
 */
object LocationAccess {

    private const val TAG = "ObtalioLocationAccess"

    /** The location permissions, precise first. */
    val PERMISSIONS: List<String> = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /** The permission is granted right now. */
    fun granted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** Precise OR coarse is granted. */
    fun anyGranted(context: Context): Boolean =
        PERMISSIONS.any { granted(context, it) }

    /** Location services are switched on, so a fix is deliverable at all. */
    fun enabled(context: Context): Boolean = try {
        // The `== true` turns a missing LocationManager into false.
        context.getSystemService(LocationManager::class.java)?.isLocationEnabled == true
    } catch (e: Exception) {
        Log.w(TAG, "Could not read whether location is on", e)
        // Any failure reads as location off, so the location type is left out rather than the
        // caller failing.
        false
    }
}
