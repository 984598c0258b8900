package com.obtalio.core.network

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * The country side of phone handling — data and parsing, no UI — backed by libphonenumber's
 * region metadata, next to [PhoneNumbers].
 */
object PhoneCountries {

    /** A region code and its country calling code. */
    data class Country(val iso: String, val dialCode: Int)

    /** Region used when the device does not report a supported one. */
    const val DEFAULT_REGION = "EG"

    /** Every region the metadata ships, sorted, with its country calling code. */
    fun all(): List<Country> =
        util.supportedRegions.sorted().map { iso -> Country(iso, util.getCountryCodeForRegion(iso)) }

    /**
     * The code is upper-cased so lowercase input works; the library answers 0 for a region it does
     * not know.
     */
    fun dialCode(iso: String): Int = util.getCountryCodeForRegion(iso.uppercase())

    /** The SIM country, else the network country, when supported; otherwise [DEFAULT_REGION]. */
    fun defaultRegion(context: Context): String {
        val tm = context.getSystemService(TelephonyManager::class.java)
        // The telephony service may be absent, and either country may be empty or lowercase. Only
        // a supported uppercase code is taken, SIM first.
        val fromOs = listOfNotNull(tm?.simCountryIso, tm?.networkCountryIso)
            .map { it.uppercase() }
            .firstOrNull { it in util.supportedRegions }
        return fromOs ?: DEFAULT_REGION
    }

    /**
     * E.164 from whatever the user typed, validated against [region]'s numbering plan.
     *
     * `00` is treated as `+`, and a number carrying its own `+` wins over [region].
     * Null means the number is unusable.
     */
    fun toE164(raw: String, region: String): String? {
        var compact = PhoneNumbers.compact(raw)
        if (compact.isEmpty()) return null
        // This is rewritten before parsing so the library reads it as an international prefix,
        // e.g. "0044 20 7946 0000" becomes "+442079460000".
        if (compact.startsWith("00")) compact = "+${compact.substring(2)}"
        return try {
            val parsed = util.parse(compact, region.uppercase())
            if (util.isValidNumber(parsed)) {
                util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
            } else {
                null
            }
        } catch (e: NumberParseException) {
            null
        }
    }

    /**
     * Splits an E.164 number into its region code and national significant number.
     * Null for blank input or a number the metadata does not recognise.
     */
    fun split(e164: String?): Pair<String, String>? {
        if (e164.isNullOrBlank()) return null
        return try {
            // With no default region, a number without its own '+' fails to parse and yields null.
            val parsed = util.parse(e164, null)
            // Null when no region's metadata matches the calling code and number.
            val region = util.getRegionCodeForNumber(parsed) ?: return null
            region to util.getNationalSignificantNumber(parsed)
        } catch (e: NumberParseException) {
            null
        }
    }

    /** One instance for the process, loaded lazily on first use. */
    private val util: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }
}
