package com.obtalio.core.data.locale

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.LocaleList
import com.obtalio.core.data.prefs.DeviceProtectedPrefs
import java.util.Locale

/**
 * The app's display language, kept in device-protected preferences.
 */
object AppLocales {
    const val ARABIC = "ar"
    const val ENGLISH = "en"
    val SUPPORTED = listOf(ARABIC, ENGLISH)

    private const val FILE = "adults_locale"
    private const val KEY_TAG = "language_tag"

    /**
     * The language in force for this process; set by [wrap] and by [store].
     */
    @Volatile var active: String = ARABIC
        /**
         * Only wrap and store change it, so it always names a supported tag.
         */
        private set

    /** The supported language other than [tag]. */
    fun other(tag: String): String = if (tag == ENGLISH) ARABIC else ENGLISH

    /**
     * The stored language, or null when none is stored or the stored one is not supported.
     */
    fun stored(context: Context): String? = stored(prefs(context))

    fun stored(prefs: SharedPreferences): String? =
        prefs.getString(KEY_TAG, null)?.takeIf { it in SUPPORTED }

    /**
     * The language to display: the stored one, or Arabic when nothing is stored.
     */
    fun resolved(context: Context): String = resolved(prefs(context))

    fun resolved(prefs: SharedPreferences): String = stored(prefs) ?: ARABIC

    /**
     * Record the language and make it the active one. Throws on an unsupported tag.
     */
    fun store(context: Context, tag: String) = store(prefs(context), tag)

    fun store(prefs: SharedPreferences, tag: String) {
        // An unsupported tag throws IllegalArgumentException before anything is written or made
        // active.
        require(tag in SUPPORTED) { "Unsupported language tag: $tag" }
        // apply() writes to disk asynchronously, so active changes at once even if the disk write
        // has not finished.
        prefs.edit().putString(KEY_TAG, tag).apply()
        active = tag
    }

    /**
     * Store the language named at provisioning, but only while no language is stored yet.
     * Returns the stored tag, or null when nothing was written.
     */
    fun storeProvisioned(context: Context, named: String?): String? =
        storeProvisioned(prefs(context), named)

    fun storeProvisioned(prefs: SharedPreferences, named: String?): String? {
        // Returns without writing when a language is already stored or the named one is
        // unsupported.
        val accepted = LanguageChoice.fromProvisioning(stored(prefs), named) ?: return null
        store(prefs, accepted)
        return accepted
    }

    private fun prefs(context: Context): SharedPreferences =
        DeviceProtectedPrefs.open(context, FILE)

    /**
     * Give [base] the resolved app language; every Android string and dialog under it speaks
     * that language, and takes its layout direction with it.
     */
    fun wrap(base: Context): Context {
        val tag = resolved(base)
        // This keeps active matching the language this context displays.
        active = tag
        val locale = Locale.forLanguageTag(tag)
        // Copying the configuration leaves base's own resources untouched.
        val config = Configuration(base.resources.configuration)
        config.setLocales(LocaleList(locale))
        // Arabic gives a right-to-left layout.
        config.setLayoutDirection(locale)
        return base.createConfigurationContext(config)
    }
}
