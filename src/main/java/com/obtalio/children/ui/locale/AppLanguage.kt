/*
 * Keeps the app's stored language and, from Android 13, the system's per-app locale in step,
 * remembering in seenFromSystem the system value last read or written. bootstrap reconciles the
 * two at start, set stores and publishes a user pick, then recreates the hosting activity,
 * adoptProvisioned takes a provisioned language, and followSystem picks up a system-side change
 * while running. Below Android 13, publishing reports false and reading gives null, so only the
 * stored value matters there.
 */
package com.obtalio.children.ui.locale

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.LocaleList
import android.os.UserManager
import android.util.Log
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.data.locale.LanguageChoice

object AppLanguage {

    private const val TAG = "ChildLanguage"

    // The app language last read from (or published to) the system.
    @Volatile
    private var seenFromSystem: String? = null

    fun bootstrap(context: Context) {
        try {
            val userManager = context.getSystemService(UserManager::class.java)
            // Does nothing while the user is still locked; a missing UserManager does not stop the
            // reconcile.
            if (userManager != null && !userManager.isUserUnlocked) return
            val fromSystem = systemTag(context)
            val choice = LanguageChoice.atStart(AppLocales.stored(context), fromSystem)
            // A non-null adopt value is written to local storage before anything is published.
            choice.adopt?.let { AppLocales.store(context, it) }
            // If the publish succeeds the published tag is remembered; otherwise the tag just read
            // from the system, possibly null, is kept.
            seenFromSystem = choice.publish?.takeIf { publishToSystem(context, it) } ?: fromSystem
        } catch (exception: RuntimeException) {
            Log.w(TAG, "Could not reconcile the app language at start", exception)
        }
    }

    fun current(context: Context): String = AppLocales.resolved(context)

    fun set(context: Context, tag: String) {
        // Picking the language already in use returns early, so nothing is stored and no activity
        // is recreated.
        if (tag == AppLocales.resolved(context)) return
        AppLocales.store(context, tag)
        // Records what the system now holds, so the next followSystem compares against the real
        // system value.
        seenFromSystem = if (publishToSystem(context, tag)) tag else systemTag(context)
        // Only a context that wraps an Activity triggers a recreate; any other context leaves the
        // screen as it is.
        findActivity(context)?.recreate()
    }

    fun adoptProvisioned(context: Context, named: String?) {
        try {
            // A null result from storeProvisioned ends here and leaves seenFromSystem unchanged.
            val tag = AppLocales.storeProvisioned(context, named) ?: return
            seenFromSystem = if (publishToSystem(context, tag)) tag else systemTag(context)
        } catch (exception: RuntimeException) {
            Log.w(TAG, "Could not take the provisioned app language", exception)
        }
    }

    /**
     * Returns true only when a new choice was stored; any RuntimeException yields false.
     */
    fun followSystem(context: Context): Boolean = try {
        val fromSystem = systemTag(context)
        val choice = LanguageChoice.whileRunning(AppLocales.resolved(context), fromSystem, seenFromSystem)
        // A null read keeps the previous seen value rather than clearing it.
        fromSystem?.let { seenFromSystem = it }
        choice?.let { AppLocales.store(context, it) }
        choice != null
    } catch (exception: RuntimeException) {
        Log.w(TAG, "Could not follow the system's app language", exception)
        false
    }

    private fun publishToSystem(context: Context, tag: String): Boolean {
        // LocaleManager only exists from API 33, so older devices report that nothing was
        // published.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        return try {
            context.getSystemService(LocaleManager::class.java)?.let { manager ->
                manager.applicationLocales = LocaleList.forLanguageTags(tag)
                true
            } ?: false
        } catch (exception: RuntimeException) {
            Log.w(TAG, "Could not publish the app language to the system", exception)
            false
        }
    }

    private fun systemTag(context: Context): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return null
        return try {
            val locales = context.getSystemService(LocaleManager::class.java)?.applicationLocales
            LanguageChoice.languageOf(locales?.toLanguageTags())
        } catch (exception: RuntimeException) {
            Log.w(TAG, "Could not read the system's app language", exception)
            null
        }
    }

    private fun findActivity(context: Context): Activity? {
        var current = context
        // Walks the wrapper chain; Activity is itself a ContextWrapper, so it is checked before
        // unwrapping.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
