package com.obtalio.core.data.theme

import android.content.Context
import android.content.res.Configuration

import com.obtalio.core.data.prefs.DeviceProtectedPrefs

/**
 * The appearance choice — `system`, `light`, or `dark` — kept in a
 * tiny device-protected file.
 */
object AppThemeMode {
    const val SYSTEM = "system"
    const val LIGHT = "light"
    const val DARK = "dark"

    val SUPPORTED: List<String> = listOf(SYSTEM, LIGHT, DARK)

    private const val FILE = "obtalio_theme"
    private const val KEY_MODE = "mode"

    /** Stored value, or null when the user never chose (= follow system). */
    fun stored(context: Context): String? =
        DeviceProtectedPrefs.open(context, FILE).getString(KEY_MODE, null)
            ?.takeIf { it in SUPPORTED }

    /** Same as [stored], but never null — first launch reads as system. */
    fun resolved(context: Context): String = stored(context) ?: SYSTEM

    /** Is the app dark right now? Resolves system against
     *  [context]'s current configuration. */
    fun isDark(context: Context): Boolean = when (resolved(context)) {
        LIGHT -> false
        DARK -> true
        else -> systemIsDark(context)
    }

    /** Same, but reading system darkness from [configuration] rather
     *  than the context's own resources. */
    fun isDark(context: Context, configuration: Configuration): Boolean = when (resolved(context)) {
        LIGHT -> false
        DARK -> true
        else -> nightIn(configuration)
    }

    /** The system's own choice, with the override ignored. */
    fun systemIsDark(context: Context): Boolean =
        nightIn(context.resources.configuration)

    /**
     * Masks off the night bits of uiMode. Anything other than NIGHT_NO counts as dark, so an
     * undefined night mode also resolves to dark.
     */
    private fun nightIn(configuration: Configuration): Boolean =
        configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK !=
            Configuration.UI_MODE_NIGHT_NO

    /** Unsupported modes are ignored; the write is committed synchronously. */
    fun store(context: Context, mode: String) {
        // Rejecting here, and filtering in stored(), keeps the file to the three supported values;
        // a bad argument leaves the previous choice in place.
        if (mode !in SUPPORTED) return
        // commit() does the write on the calling thread before it returns.
        DeviceProtectedPrefs.open(context, FILE)
            .edit()
            .putString(KEY_MODE, mode)
            .commit()
    }
}
