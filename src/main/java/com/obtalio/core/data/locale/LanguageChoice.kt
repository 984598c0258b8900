package com.obtalio.core.data.locale

import java.util.Locale

/**
 * Decisions about which language the app adopts; touches no Android API.
 */
object LanguageChoice {

    /** What to adopt and what to publish at startup. */
    data class AtStart(
        /** The language to act on; null while there is nothing new to act on. */
        val adopt: String?,
        /** The language to publish; null when the system already reports it. */
        val publish: String?,
    )

    /**
     * At startup: adopt the system language when it differs from the stored one (Arabic if
     * none), and publish the language then in force unless the system already reports it.
     */
    fun atStart(stored: String?, fromSystem: String?): AtStart {
        /**
         * For example, stored null and system "en" adopts "en" and publishes nothing. Stored null
         * and system null adopts nothing and publishes "ar".
         */
        val adopt = fromSystem?.takeIf { it != (stored ?: AppLocales.ARABIC) }
        // Once adopted, the system already reports it, so only an unchanged language is published.
        val publish = (adopt ?: stored ?: AppLocales.ARABIC).takeIf { it != fromSystem }
        return AtStart(adopt, publish)
    }

    /**
     * While running: the system language when it is neither the one last seen nor the one
     * already resolved; null otherwise.
     */
    fun whileRunning(resolved: String, fromSystem: String?, seen: String?): String? {
        // Returning null for the last seen language stops the same system change being acted on
        // twice.
        if (fromSystem == null || fromSystem == seen || fromSystem == resolved) return null
        return fromSystem
    }

    /**
     * The first entry of a comma-separated language tag list, as a supported language, or null.
     */
    fun languageOf(languageTags: String?): String? {
        // For example, "en-US, ar" keeps "en-US", which reads as "en". A blank first entry gives
        // null.
        val tag = languageTags?.substringBefore(',')?.trim()?.takeUnless { it.isEmpty() } ?: return null
        // A region or script is dropped, so "ar-EG" gives "ar". An unsupported language such as
        // "fr" gives null.
        return Locale.forLanguageTag(tag).language.takeIf { it in AppLocales.SUPPORTED }
    }

    /**
     * The supported language [named] at provisioning, only when nothing is stored yet.
     * Underscores are read as dashes.
     */
    fun fromProvisioning(stored: String?, named: String?): String? =
        if (stored != null) null else languageOf(named?.replace('_', '-'))
}
