package com.obtalio.core.data

import android.content.Context
import android.os.LocaleList
import com.obtalio.core.data.locale.AppLocales
import java.util.Locale

/**
 * Which language an app's catalogue name is fetched in.
 *
 * The name follows the app's *resolved* language rather than the phone's own locale list.
 */
object AppNameLanguage {
    /** The language to ask the catalogue for. */
    fun chosen(context: Context): String = AppLocales.resolved(context)

    /** BCP-47 tags for the given language: just the language itself. */
    fun tags(tag: String): List<String> = listOf(tag)

    /** [tags] as the [LocaleList] a device query wants. */
    fun locales(tag: String): LocaleList =
        LocaleList(*tags(tag).map { Locale.forLanguageTag(it) }.toTypedArray())
}
