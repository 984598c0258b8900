package com.obtalio.children.policy

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import android.view.inputmethod.InputMethodManager

/**
 * Packages that must stay usable on a child's device: Obtalio's own apps, core Google services,
 * home launchers, emergency diallers, the settings screens and the enabled keyboards.
 */
object ChildProtectedPackages {

    private const val ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
    /**
     * systemOnly drops this package, so the platform package itself never counts as an emergency
     * dialler.
     */
    private const val PLATFORM_CHOOSER = "android"
    private const val TAG = "ChildProtected"

    /** Obtalio's own apps. */
    private val OBTALIO_FAMILY = setOf(
        "com.obtalio.children",
        "com.obtalio.children.debug",
        "com.obtalio.supervisor",
    )

    /** Google and platform services the device depends on. */
    private val CRITICAL_GOOGLE_SERVICES = setOf(
        "com.google.android.gms",
        "com.google.android.gsf",
        "com.google.android.webview",
        "com.android.webview",
        "com.google.android.tts",
        "com.google.android.permissioncontroller",
        "com.google.android.packageinstaller",
        "com.google.android.ext.services",
        "com.google.android.networkstack",
    )

    /** The actions that open an emergency dialler. */
    private val EMERGENCY_DIAL_ACTIONS = listOf(
        "android.intent.action.DIAL_EMERGENCY",
        "com.android.phone.EmergencyDialer.DIAL",
    )

    /**
     * The full protected set; home launchers are included unless [launchers] is false.
     */
    fun resolve(context: Context, launchers: Boolean = true): Set<String> {
        // 32 is only the initial capacity, and the set grows past it as needed.
        val out = HashSet<String>(32)

        out += OBTALIO_FAMILY
        out += CRITICAL_GOOGLE_SERVICES
        // Protects whichever package is running, even one not listed in OBTALIO_FAMILY.
        out += context.packageName

        // Any home handler counts here, system or not. platformLaunchers is the system-only
        // variant.
        if (launchers) out += homeLaunchers(context)
        out += emergencyDialers(context)

        // Each lookup may add nothing, because resolveOne answers null when no activity matches or
        // the query throws.
        resolveOne(context, Intent(Settings.ACTION_SETTINGS))?.let(out::add)
        resolveOne(context, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))?.let(out::add)
        resolveOne(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
            ?.let(out::add)

        // Every lookup falls back to empty or null on failure, so a failing query shrinks the set
        // but never aborts resolve.
        out += enabledInputMethodPackages(context)

        // Drop empty package names.
        out -= setOf("")

        return out
    }

    /** System apps that handle the emergency dial actions. */
    fun emergencyDialers(context: Context): Set<String> {
        val pm = context.packageManager
        // A package that handles both actions appears once, because systemOnly collapses
        // candidates into a set.
        val candidates = EMERGENCY_DIAL_ACTIONS.flatMap { resolveAll(context, Intent(it)) }
        return systemOnly(candidates) { isSystemApp(pm, it) }
    }

    /** Keeps the non-blank candidates other than the platform chooser that [isSystem] accepts. */
    fun systemOnly(candidates: Collection<String?>, isSystem: (String) -> Boolean): Set<String> =
        candidates.filterNotNull().filter { it.isNotBlank() && it != PLATFORM_CHOOSER && isSystem(it) }.toSet()

    /**
     * Any lookup failure, such as a package no longer installed, counts as not a system app.
     */
    private fun isSystemApp(pm: PackageManager, packageName: String): Boolean = try {
        (pm.getApplicationInfo(packageName, 0).flags and
            ApplicationInfo.FLAG_SYSTEM) != 0
    } catch (e: Exception) {
        false
    }

    /** System apps whose in-call service provides the in-call UI. */
    fun inCallUi(context: Context): Set<String> {
        return try {
            // GET_META_DATA fills metaData. Without it the UI flag reads null and the filter below
            // would drop every service.
            context.packageManager.queryIntentServices(
                Intent("android.telecom.InCallService"), PackageManager.GET_META_DATA,
            )
                .mapNotNull { it.serviceInfo }
                .filter { it.permission == "android.permission.BIND_INCALL_SERVICE" }
                .filter { it.metaData?.getBoolean("android.telecom.IN_CALL_SERVICE_UI") == true }
                .filter { (it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
                .mapTo(HashSet()) { it.packageName }
        } catch (e: Exception) {
            Log.e(TAG, "Could not enumerate the in-call screens", e)
            emptySet()
        }
    }

    /** System apps whose activity handles runtime permission requests. */
    fun permissionPrompts(context: Context): Set<String> {
        return try {
            context.packageManager.queryIntentActivities(
                Intent(ACTION_REQUEST_PERMISSIONS),
                PackageManager.MATCH_DEFAULT_ONLY,
            )
                .mapNotNull { it.activityInfo?.applicationInfo }
                .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
                .mapTo(HashSet()) { it.packageName }
        } catch (e: Exception) {
            Log.e(TAG, "Could not enumerate the permission prompts", e)
            emptySet()
        }
    }

    fun homeLaunchers(context: Context): Set<String> = resolveAll(context, homeIntent())

    /** Home launchers that are system apps. */
    fun platformLaunchers(context: Context): Set<String> {
        return try {
            context.packageManager.queryIntentActivities(homeIntent(), 0)
                .filter { it.priority >= 0 } // skip handlers registered with a negative priority
                .mapNotNull { it.activityInfo?.applicationInfo }
                .filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
                .mapTo(HashSet()) { it.packageName }
        } catch (e: Exception) {
            Log.e(TAG, "Could not enumerate the platform launchers", e)
            emptySet()
        }
    }

    private fun homeIntent(): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    /** Every package whose activity answers [intent]; empty on failure. */
    private fun resolveAll(context: Context, intent: Intent): Set<String> = try {
        context.packageManager.queryIntentActivities(intent, 0)
            .mapNotNull { it.activityInfo?.packageName }
            .toSet()
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate handlers for ${intent.action}", e)
        emptySet()
    }

    private fun resolveOne(context: Context, intent: Intent): String? = try {
        // MATCH_DEFAULT_ONLY limits resolution to activities in CATEGORY_DEFAULT.
        context.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY,
        )?.activityInfo?.packageName
    } catch (e: Exception) {
        Log.e(TAG, "Could not resolve a handler for ${intent.action}", e)
        null
    }

    /** Packages of the enabled keyboards. */
    private fun enabledInputMethodPackages(context: Context): Set<String> = try {
        // A missing InputMethodManager yields an empty set through orEmpty instead of throwing.
        context.getSystemService(InputMethodManager::class.java)
            ?.enabledInputMethodList
            .orEmpty()
            .mapNotNull { it.packageName }
            .toSet()
    } catch (e: Exception) {
        Log.e(TAG, "Could not enumerate the enabled keyboards", e)
        emptySet()
    }
}
