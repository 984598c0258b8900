package com.obtalio.children.ui

import android.content.Context
import android.util.Base64
import android.util.Log
import com.obtalio.children.R
import com.obtalio.core.data.locale.AppLocales
import com.obtalio.core.engine.time.TrueZones
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Numbers, times and money for the child app, written in Latin digits — `12:30`, `95.50`.
 *
 * A formatter built on [java.util.Locale.getDefault] inherits the system locale's extensions,
 * and an Arabic device's `-u-nu-arab` would print Arabic-Indic digits instead.
 *
 * Any language other than English formats as `ar-EG` with Latin digits.
 */
object ChildFormats {

    /** ar-EG, forced onto Latin digits. */
    private const val ARABIC_LATIN_DIGITS = "ar-EG-u-nu-latn"

    /**
     * This is read through a getter, so a change to AppLocales.active takes effect on the next
     * call.
     */
    private val locale: Locale
        get() = localeFor(AppLocales.active)

    /**
     * Only the exact code "en" gives English; any other string, even "en-US", gets ar-EG.
     */
    private fun localeFor(language: String): Locale =
        if (language == "en") Locale.ENGLISH else Locale.forLanguageTag(ARABIC_LATIN_DIGITS)

    // ---- Durations -------------------------------------------------------------------------
    /**
     * A length in whole minutes, as hours and minutes through the app's format strings.
     * Negative counts read as zero.
     */
    fun minutes(context: Context, totalMinutes: Int): String {
        // 125 gives 2 hours and 5 minutes, and 120 gives hours only. Zero or less gives minutes
        // only, with 0.
        val minutes = totalMinutes.coerceAtLeast(0)
        val hours = minutes / MINUTES_PER_HOUR
        val remainder = minutes % MINUTES_PER_HOUR
        return when {
            hours == 0 -> latin(context, R.string.fmt_minutes_only, remainder)
            remainder == 0 -> latin(context, R.string.fmt_hours_only, hours)
            else -> latin(context, R.string.fmt_hours_minutes, hours, remainder)
        }
    }

    /**
     * A length as a bare `H:MM` — `2:05`. This is arithmetic, not prose, so it is the
     * same in Arabic and English and never goes through a resource.
     */
    fun hoursMinutes(totalMinutes: Int): String {
        val m = totalMinutes.coerceAtLeast(0)
        // Hours are not wrapped at a day, so 1505 gives 25:05.
        return String.format(Locale.ROOT, "%d:%02d", m / MINUTES_PER_HOUR, m % MINUTES_PER_HOUR)
    }

    // ---- Text ------------------------------------------------------------------------------
    /** Puts a zero-width space after the first `@` so a long address can wrap there. */
    fun emailLineBreaks(email: String): String = email.replaceFirst("@", "@\u200B")

    /** A string resource formatted with the app's locale, which keeps its digits Latin. */
    fun latin(context: Context, resId: Int, vararg args: Any): String =
        String.format(locale, context.getString(resId), *args)

    // ---- Calendar names and dates ----------------------------------------------------------
    /**
     * The weekday name for an ISO day key, out of `R.array.weekdays`; empty when the key
     * does not parse.
     */
    fun weekday(context: Context, dayKey: String): String =
        weekdayFrom(context, dayKey, R.array.weekdays)

    /** See [weekday] — the abbreviated names ([R.array.weekdays_short]). */
    fun weekdayShort(context: Context, dayKey: String): String =
        weekdayFrom(context, dayKey, R.array.weekdays_short)

    private fun weekdayFrom(context: Context, dayKey: String, arrayRes: Int): String =
        try {
            val names = context.resources.getStringArray(arrayRes)
            // java.time numbers its weeks 1=Monday .. 7=Sunday; the array starts at Sunday.
            val index = LocalDate.parse(dayKey).dayOfWeek.value % DAYS_PER_WEEK
            names.getOrElse(index) { "" }
        } catch (e: Exception) {
            // A key that does not parse lands here and yields an empty name.
            Log.w(TAG, "Could not read a weekday from '$dayKey'", e)
            ""
        }

    /** A time of day in the given zone, as [CLOCK_PATTERN]. */
    fun clock(atMs: Long, zoneId: String): String = format(CLOCK_PATTERN, atMs, zoneId)

    /** A date as weekday, day and month, without the year. */
    fun day(atMs: Long, zoneId: String, language: String = AppLocales.active): String =
        format(DAY_PATTERN, atMs, zoneId, localeFor(language))

    // ---- A ticking countdown ---------------------------------------------------------------
    /** Time left until [endsAtMs] as `HH:MM:SS`; zero when it is null or already past. */
    fun countdown(endsAtMs: Long?, nowMs: Long): String {
        // Partial seconds are dropped, so 1,999 ms left shows 00:00:01. Hours are not capped, so
        // 100 hours shows 100:00:00.
        val seconds = endsAtMs?.let { ((it - nowMs) / SECOND_MS).coerceAtLeast(0L) } ?: 0L
        val hours = seconds / SECONDS_PER_HOUR
        val minutes = (seconds % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
        val secs = seconds % SECONDS_PER_MINUTE
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, secs)
    }

    // ---- A time of day, and money ----------------------------------------------------------
    /**
     * A minute-of-day as a clock time: `1140` is `7:00 PM`.
     *
     * Formats against the app's [locale], so it reaches the numerals as well as the `AM`/`PM` words.
     * No zone is applied.
     */
    fun minuteOfDay(minute: Int?): String {
        minute ?: return "--:--"
        return try {
            // Kotlin % keeps the sign, so the minute is wrapped into 0..1439 first. -60 gives
            // 1380, which is 11:00 PM, and 1500 gives 60.
            val m = ((minute % MINUTES_PER_DAY) + MINUTES_PER_DAY) % MINUTES_PER_DAY
            DateTimeFormatter.ofPattern(CLOCK_PATTERN, locale).format(LocalTime.of(m / MINUTES_PER_HOUR, m % MINUTES_PER_HOUR))
        } catch (e: Exception) {
            Log.w(TAG, "Could not format minute-of-day $minute", e)
            "--:--"
        }
    }

    /** Money from minor units — `95.50`, `9`. */
    fun money(amountMinor: Long): String {
        // 9550 gives 95 and 50, so 95.50; 900 gives 9, printed without decimals.
        val whole = amountMinor / MINOR_UNITS_PER_MAJOR
        val cents = (amountMinor % MINOR_UNITS_PER_MAJOR).toInt()
        return if (cents == 0) "$whole" else String.format(Locale.ROOT, "%d.%02d", whole, cents)
    }

    // ---- Icons -----------------------------------------------------------------------------
    /** The decoded icon bytes, or `null` when the payload is blank or will not decode. */
    fun iconBytes(iconB64: String?): ByteArray? {
        // Null and blank payloads return before decoding and log nothing.
        if (iconB64.isNullOrBlank()) return null
        return try {
            // Malformed Base64 throws IllegalArgumentException, which the catch turns into null.
            Base64.decode(iconB64, Base64.DEFAULT)
        } catch (e: Exception) {
            Log.d("ChildFormats", "Unusable icon payload", e)
            null
        }
    }

    // ---- Internals -------------------------------------------------------------------------
    /** Falls back to the system zone when the id cannot be resolved. */
    private fun zone(zoneId: String, atMs: Long): ZoneId =
        try {
            // Any failure to resolve the id falls back to the device zone rather than failing the
            // format.
            TrueZones.resolve(zoneId, atMs)
        } catch (e: Exception) {
            ZoneId.systemDefault()
        }

    /**
     * Defaults to the app locale; day() passes its own so a caller can pick the language.
     */
    private fun format(pattern: String, atMs: Long, zoneId: String, locale: Locale = this.locale): String =
        try {
            DateTimeFormatter.ofPattern(pattern, locale)
                .withZone(zone(zoneId, atMs))
                .format(Instant.ofEpochMilli(atMs))
        } catch (e: Exception) {
            // Callers get an empty string, never an exception.
            Log.w("ChildFormats", "Could not format an instant with '$pattern'", e)
            ""
        }

    private const val TAG = "ChildFormats"

    /** ONE definition of hour:minute with a day-period mark, for [clock] and [minuteOfDay] */
    private const val CLOCK_PATTERN = "h:mm a"

    /**
     * Full weekday and month names in the given locale, with the day of month unpadded.
     */
    private const val DAY_PATTERN = "EEEE d MMMM"

    private const val SECOND_MS = 1_000L
    private const val MINUTES_PER_HOUR = 60
    private const val SECONDS_PER_MINUTE = 60
    private const val SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE
    private const val MINUTES_PER_DAY = 24 * MINUTES_PER_HOUR
    private const val MINOR_UNITS_PER_MAJOR = 100
    private const val DAYS_PER_WEEK = 7

    private const val ZERO_WIDTH_SPACE = '\u200B'
}
